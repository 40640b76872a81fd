/*
 * Issues the app's background server calls and folds each reply into local state. A typical static
 * method builds a request bean, stamps it with the current session from UserInfoHelper, and
 * subscribes to the matching RetrofitUtils.getApiUrl() observable. Its success callback then
 * replaces rows through DbUtils, updates UserInfoHelper or Constant fields, rewrites cached JSON,
 * or posts an EventBus event. None of the request methods returns a result, so callers see the
 * outcome only through those stores and events. Some chains add observableToMain so callbacks land
 * on the Android main thread, while the rest subscribe without a scheduler.
 */
package com.belrerio.mema.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.bean.DevLedImageInfo;
import com.belrerio.mema.bean.LanguageInfo;
import com.belrerio.mema.bean.StravaBean;
import com.belrerio.mema.bean.TpBean;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AreaEntity;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.db.entity.BindInfo;
import com.belrerio.mema.db.entity.CityEntity;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.LanguageEntity;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.db.entity.LevelCondEntity;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.ProvinceEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;
import com.belrerio.mema.db.entity.TutorialEntity;
import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.db.entity.WheelEntity;
import com.belrerio.mema.eventbus.AppUpdateEvent;
import com.belrerio.mema.eventbus.BindChangeEvent;
import com.belrerio.mema.eventbus.CommentEvent;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.eventbus.GetMyRankEvent;
import com.belrerio.mema.eventbus.MedalTipEvent;
import com.belrerio.mema.eventbus.NotifyEvent;
import com.belrerio.mema.eventbus.SetPrivacyEvent;
import com.belrerio.mema.eventbus.TransEvent;
import com.belrerio.mema.eventbus.UpdateAuthEvent;
import com.belrerio.mema.eventbus.UpdateCommunityEvent;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.bean.AdPictureInfo;
import com.belrerio.mema.network.bean.DevVideoInfo;
import com.belrerio.mema.network.bean.DeviceUpgradeInfo;
import com.belrerio.mema.network.bean.MapKeyInfo;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.PACInfo;
import com.belrerio.mema.network.bean.PointTypeNode;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.ActivationLedRequest;
import com.belrerio.mema.network.bean.request.AddDeviceRequest;
import com.belrerio.mema.network.bean.request.AddSensorRequest;
import com.belrerio.mema.network.bean.request.AppUpdateRequest;
import com.belrerio.mema.network.bean.request.AuthorRequest;
import com.belrerio.mema.network.bean.request.BkGnssRequest;
import com.belrerio.mema.network.bean.request.CommunityDetailRequest;
import com.belrerio.mema.network.bean.request.CountryInfoRequest;
import com.belrerio.mema.network.bean.request.DelCommentRequest;
import com.belrerio.mema.network.bean.request.FollowRequest;
import com.belrerio.mema.network.bean.request.GetCommentRequest;
import com.belrerio.mema.network.bean.request.GetDevVideoRequest;
import com.belrerio.mema.network.bean.request.GetGnssInfoRequest;
import com.belrerio.mema.network.bean.request.GetLDevicePageInfoRequest;
import com.belrerio.mema.network.bean.request.GiveRequest;
import com.belrerio.mema.network.bean.request.HRRequest;
import com.belrerio.mema.network.bean.request.InsertDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.LedUpgradeVersionRequest;
import com.belrerio.mema.network.bean.request.LevelIntegralRequest;
import com.belrerio.mema.network.bean.request.MapKeyRequest;
import com.belrerio.mema.network.bean.request.ModifyCommunityRequest;
import com.belrerio.mema.network.bean.request.OpLedImageRequest;
import com.belrerio.mema.network.bean.request.PictureRequest;
import com.belrerio.mema.network.bean.request.PowerRequest;
import com.belrerio.mema.network.bean.request.QueryDevLedImageRequest;
import com.belrerio.mema.network.bean.request.RankingRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.request.TranslationTextRequest;
import com.belrerio.mema.network.bean.request.UpdateDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.UpdateLanguageRequest;
import com.belrerio.mema.network.bean.request.UpdateLedSyncRequest;
import com.belrerio.mema.network.bean.request.UpdateTeamPosRequest;
import com.belrerio.mema.network.bean.request.UpdateTopicRequest;
import com.belrerio.mema.network.bean.request.UpdateUserInfoRequest;
import com.belrerio.mema.network.bean.request.VersionInsetRequest;
import com.belrerio.mema.network.bean.response.AMapStateResponse;
import com.belrerio.mema.network.bean.response.AppUpdateResponse;
import com.belrerio.mema.network.bean.response.AuthorListResponse;
import com.belrerio.mema.network.bean.response.CommentResponse;
import com.belrerio.mema.network.bean.response.CommonDataResponse;
import com.belrerio.mema.network.bean.response.CountryInfoResponse;
import com.belrerio.mema.network.bean.response.DeviceUpgradeResponse;
import com.belrerio.mema.network.bean.response.EBikeLanguageResponse;
import com.belrerio.mema.network.bean.response.EBikeUpgradeResponse;
import com.belrerio.mema.network.bean.response.FollowCountResponse;
import com.belrerio.mema.network.bean.response.GnssResponse;
import com.belrerio.mema.network.bean.response.HRResponse;
import com.belrerio.mema.network.bean.response.L1PageItemResponse;
import com.belrerio.mema.network.bean.response.L2PageItemResponse;
import com.belrerio.mema.network.bean.response.LDevicePageItemResponse;
import com.belrerio.mema.network.bean.response.LevelIntegralResponse;
import com.belrerio.mema.network.bean.response.MyRankResponse;
import com.belrerio.mema.network.bean.response.NoticeCountResponse;
import com.belrerio.mema.network.bean.response.PageItemResponse;
import com.belrerio.mema.network.bean.response.PowerResponse;
import com.belrerio.mema.network.bean.response.PrivacyResponse;
import com.belrerio.mema.network.bean.response.StravaResponse;
import com.belrerio.mema.network.bean.response.UserInfoResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle4.components.support.RxFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder for static helpers: apart from the two constants, no fields are shared between calls.
 * Each method reads what it needs (session, user id, location, device status) from singletons at
 * call time. Several callbacks read the session or user id again when they run, so those values
 * can differ from the ones used to build the request if the signed-in user changes in between.
 */
public class RxHelper {

    /**
     * Log tag used by the upgrade-list and device-info callbacks; the heart-rate, power and
     * download callbacks log under their own literal tags instead.
     */
    private static final String TAG = "RxHelper";

    private static final Logger log = LoggerFactory.getLogger(RxHelper.class);

    /**
     * 获取BK星历数据并发送到设备
     */
    public static void getBkGnss() {
        // Both the cached GNSS info object and its lat and lng must be present before a request is
        // built. When either is missing, the method asks the device for its file list again
        // through queryAllFileInfo and stops without contacting the server.
        if (DeviceController.getInstance().getGnssInfo() == null) {
            DeviceController.getInstance().queryAllFileInfo();
            return;
        } else if (DeviceController.getInstance().getGnssInfo().lat == null
                || DeviceController.getInstance().getGnssInfo().lng == null) {
            DeviceController.getInstance().queryAllFileInfo();
            return;
        }
        // Builds the query for the satellite-data service from fixed system and account values
        // plus the device's last reported position.
        BkGnssRequest request = new BkGnssRequest();
        request.setUser("YOUR_BK_GNSS_USER");
        request.setPassword("YOUR_BK_GNSS_PASSWORD");
        request.setSys("TGCER");
        double lat = DeviceController.getInstance().getGnssInfo().lat;
        double lng = DeviceController.getInstance().getGnssInfo().lng;
        // Casting to int truncates toward zero, so only whole degrees are sent: a latitude of
        // 31.87 becomes 31 and a longitude of -0.62 becomes 0.
        request.setLat((int) (lat));
        request.setLon((int) (lng));
        String json = GsonUtils.beanToJson(request);
        // The request bean is serialized to JSON and read back as a Map<String, String>, so the
        // endpoint receives its fields as a flat key-value map. Numeric fields such as lat and lon
        // end up as strings through Gson's conversion when the map is read.
        Map<String, String> map = (Map) GsonUtils.json2Bean(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // A plain Observer is used instead of MyObserver because the reply is a raw ResponseBody
        // holding the binary file, not a wrapped JSON result. observableToMain delivers it on the
        // main thread, so the file write below also happens there.
        RetrofitUtils.getApiUrl().getBkGnssInfo(map)
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        DeviceController.getInstance().logMsg("getBkGnss onNext");
                        //处理数据
                        try {
                            //文件路径
                            String filePath = FileUtil.getExternalFilesDir() + File.separator
                                    + UserInfoHelper.getInstance().getUserId() + File.separator + "BK166X_GNSS.bin";
                            // The body is saved under the external files directory in a per-user
                            // folder with a fixed file name. It is then read back from disk, so
                            // the bytes sent to the device are the saved file's contents.
                            FileUtil.writeFile(filePath, responseBody.bytes());
                            byte[] fileByte = AppUtils.getBytesByFile(filePath);
                            // The file is pushed only when getDeviceStatus() returns 2; in any
                            // other state the download stays on disk and nothing is sent.
                            // startSendGpxToDevice runs before sendFileToDevice, and the file goes
                            // out with type 5 under the name it was saved with.
                            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                                DeviceController.getInstance().startSendGpxToDevice();
                                DeviceController.getInstance().sendFileToDevice(
                                        5, "BK166X_GNSS.bin", fileByte
                                );
                            }
                        } catch (Exception e) {
                            // Any failure while writing, reading or sending falls back to querying
                            // the device's file list, the same recovery onError uses for a network
                            // failure.
                            e.printStackTrace();
                            DeviceController.getInstance().queryAllFileInfo();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors take the same fallback as a missing position:
                        // the device's file list is queried again.
                        DeviceController.getInstance().queryAllFileInfo();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取地图key
     */
    public static void getMapKey() {
        // Requests the map key list with fixed map-type and phone-type codes of "1". No
        // observableToMain is applied, so the callback runs on whichever thread the returned
        // observable emits on.
        MapKeyRequest request = new MapKeyRequest();
        request.setMapType("1");
        request.setPhoneType("1");
        RetrofitUtils.getApiUrl().getMapKey(request)
                .subscribe(new MyObserver<List<MapKeyInfo>>() {
                    @Override
                    public void onSuccess(List<MapKeyInfo> result) {
                        // Only the first entry's key is used. An empty or null list, or a null
                        // key, leaves Constant.a_map_web_key and the stored copy unchanged. The
                        // key is set in memory first and then persisted through DbUtils.
                        if (result != null && result.size() > 0) {
                            String amap_key = result.get(0).getMapKey();
                            if (amap_key != null) {
                                Constant.a_map_web_key = amap_key;
                                DbUtils.saveAmapWebKey(amap_key);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }


    /**
     * Reports an operation on one LED image to the server. The id is the image id and operate is
     * the operation code; both are passed through unchanged together with the current session.
     */
    public static void statisticsLedImage(long id, int operate) {
        // id：灯的图片id；operate：操作类型
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setId(id);
        request.setOperate(operate);

        RetrofitUtils.getApiUrl().tailLightImgClick(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 获取某个传感器下的灯图案
     */
    public static void getLedImageData(String mac, String tailLightNum) {
        // Downloads the image set for one LED device and replaces the local copy for that mac and
        // the current user. It then pushes the set to the device through LedController and posts
        // the two LED update events.
        QueryDevLedImageRequest request = new QueryDevLedImageRequest();
        request.setMac(mac);
        request.setSession(UserInfoHelper.getInstance().getSession());
        // tailLightNum must be a decimal integer string. For input such as "A1", Integer.parseInt
        // throws NumberFormatException here, before any request is made.
        request.setTailLightNum(Integer.parseInt(tailLightNum));

        RetrofitUtils.getApiUrl().selectTailLightData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<DevLedImageInfo>>() {

                    @Override
                    public void onSuccess(List<DevLedImageInfo> result) {
                        // A non-null list, even an empty one, replaces the stored images because
                        // the old rows for this mac and user are deleted first. An empty reply
                        // therefore leaves no local images, and syncLocalDataToDev then runs
                        // against that empty set.
                        if (result != null) {
                            DbUtils.clearLedImage(mac, UserInfoHelper.getInstance().getUserId());

                            List<LedImageEntity> list = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                DevLedImageInfo info = result.get(i);
                                LedImageEntity imageEntity = new LedImageEntity();
                                imageEntity.setMacAddress(mac);
                                // Every row is stamped with the mac and the current user id, the
                                // same keys clearLedImage deletes by, so the next refresh removes
                                // exactly these rows.
                                imageEntity.setUserId(UserInfoHelper.getInstance().getUserId());
                                imageEntity.setImgData(info.getImgData());
                                imageEntity.setWeight(info.getWeight());
                                imageEntity.setImgUrl(info.getImgUrl());
                                imageEntity.setImgId(info.getImgId());
                                imageEntity.setLed_id(info.getId());
                                imageEntity.setUpdateStatus(info.getUpdateStatus());
                                imageEntity.setLocat(info.getLocat());
                                list.add(imageEntity);
                            }
                            DbUtils.saveLedImage(list);

                            // Order matters: the rows are saved before syncLocalDataToDev reads
                            // the local data for this mac, and both events are posted only after
                            // the save and the sync call.
                            LedController.syncLocalDataToDev(mac);
                            EventBus.getDefault().post(new UpdateDevLedEvent());

                            UpdateLedEvent event = new UpdateLedEvent();
                            EventBus.getDefault().post(event);
                        }

                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // Among failure codes, only 1005 clears the stored images for this mac and
                        // user and posts both events. Unlike the success path, it issues no device
                        // sync. Any other failure code leaves local data as it was.
                        if (code == 1005) {
                            DbUtils.clearLedImage(mac, UserInfoHelper.getInstance().getUserId());
                            EventBus.getDefault().post(new UpdateDevLedEvent());
                            UpdateLedEvent event = new UpdateLedEvent();
                            EventBus.getDefault().post(event);
                        }
                    }
                });
    }

    /**
     * Tells the server that the image with this id has been synchronized, using the current
     * session.
     */
    public static void updateLedSync(int imgId) {
        UpdateLedSyncRequest request = new UpdateLedSyncRequest();
        request.setId(imgId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateSynchronization(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Reports activation of a locally known LED device. Without a stored row for this mac and the
     * current user, the method returns without a request. The product number must parse as an int,
     * or parseInt throws before anything is sent.
     */
    public static void activationLed(String mac) {
        LedSensorEntity sensorEntitie = DbUtils.queryLedDev(mac, UserInfoHelper.getInstance().getUserId());
        if (sensorEntitie == null) {
            return;
        }
        ActivationLedRequest request = new ActivationLedRequest();
        request.seteModel(Integer.parseInt(sensorEntitie.getProductNo()));
        request.setMac(sensorEntitie.getMacAddress());
        // getLatLngStr supplies the phone's current position string; updatePersonInfo uses the
        // reversed form getLatLngStrReverse instead.
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setPhoneModel(Build.MODEL);
        request.setPhoneType("1");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setSerialNum(sensorEntitie.getSerialNum());
        request.setSoftware(sensorEntitie.getVersion());
        request.setTimeZone(DateUtils.getTimeZone());
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().activationTailLight(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Sends the same device and phone details as activationLed, but to the bind endpoint and
     * without a time zone. It likewise does nothing when the mac has no stored row for the current
     * user.
     */
    public static void bindLedUser(String mac) {
        LedSensorEntity sensorEntitie = DbUtils.queryLedDev(mac, UserInfoHelper.getInstance().getUserId());
        if (sensorEntitie == null) {
            return;
        }
        ActivationLedRequest request = new ActivationLedRequest();
        request.seteModel(Integer.parseInt(sensorEntitie.getProductNo()));
        request.setMac(sensorEntitie.getMacAddress());
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setPhoneModel(Build.MODEL);
        request.setPhoneType("1");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setSerialNum(sensorEntitie.getSerialNum());
        request.setSoftware(sensorEntitie.getVersion());
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().bindTailLight(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 获取车灯的最新版本信息
     */
    public static void getTailLightVersion(String mac) {
        // Reads the stored LED row and asks the server for the newest firmware for its product
        // number and current version. The method stops silently when no row exists, and the
        // product number must parse as an int.
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, UserInfoHelper.getInstance().getUserId());
        if (ledSensorEntity == null) {
            return;
        }
        LedUpgradeVersionRequest request = new LedUpgradeVersionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setSoftwareVersion(ledSensorEntity.getVersion());
        request.setProductNo(Integer.parseInt(ledSensorEntity.getProductNo()));
        RetrofitUtils.getApiUrl().getTailLightVersion(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<DeviceUpgradeResponse>() {
                    @Override
                    public void onSuccess(DeviceUpgradeResponse result) {
                        // A non-null reply copies the download url, new version and both
                        // description texts onto the row object read before the request, then
                        // writes that row back with updateLedDev. A null reply changes nothing.
                        if (result != null) {
                            ledSensorEntity.setOtaUrl(result.getSoftwareUrl());
                            ledSensorEntity.setNew_version(result.getSoftwareVersion());
                            ledSensorEntity.setEnDesc(result.getEnDesc());
                            ledSensorEntity.setChDesc(result.getChDesc());
                            DbUtils.updateLedDev(ledSensorEntity);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 插入车灯升级信息
     */
    public static void insertTailLightUpgrade(LedSensorEntity sensorEntitie, String session) {
        // Records the start of a firmware upgrade. The old version is the row's current version,
        // and the new version is new_version as filled by getTailLightVersion or
        // getB1DeviceUpgradeList, sent together with the OTA url. The caller passes the session
        // explicitly and must pass a non-null row, because its getters are called without a check.
        InsertDeviceUpgradeRequest request = new InsertDeviceUpgradeRequest();

        request.setMac(sensorEntitie.getMacAddress());
        request.setNewVersion(sensorEntitie.getNew_version());
        request.setOldVersion(sensorEntitie.getVersion());
        request.setPhoneModel(Build.MODEL);
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setProductNo(sensorEntitie.getProductNo());
        request.setSession(session);
        request.setSoftUrl(sensorEntitie.getOtaUrl());
        request.setSerialNum(sensorEntitie.getSerialNum());
        RetrofitUtils.getApiUrl().insertTailLightUpgrade(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 修改车灯升级状态
     */
    public static void updateTailLightUpgrade(String mac) {
        // Reports the LED upgrade status as "2", with the row's current version as the version
        // value. It returns early when no stored row exists for the mac and the current user.
        LedSensorEntity sensorEntitie = DbUtils.queryLedDev(mac, UserInfoHelper.getInstance().getUserId());
        if (sensorEntitie == null) {
            return;
        }
        UpdateDeviceUpgradeRequest request = new UpdateDeviceUpgradeRequest();

        request.setMac(sensorEntitie.getMacAddress());
        request.setStatus("2");
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setNaviVersion(sensorEntitie.getVersion());
        // No observableToMain is applied to this chain, unlike the other LED calls, so its
        // callbacks run on whatever thread the observable emits on.
        RetrofitUtils.getApiUrl().updateTailLightUpgrade(request)
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Refreshes the tutorial table from the server without a scheduler transformer.
     */
    public static void selectTutorialList() {
        RetrofitUtils.getApiUrl().selectTutorialList()
                .subscribe(new MyObserver<List<TutorialEntity>>() {
                    @Override
                    public void onSuccess(List<TutorialEntity> result) {
                        // Only a non-empty list replaces the table; a null or empty reply keeps
                        // the existing tutorials rather than clearing them.
                        if (result != null && result.size() > 0) {
                            DbUtils.cleatTutorial();
                            DbUtils.saveTutorial(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 获取中国城市信息
     *
     * @param forceRefresh 为false时本地已有省份数据则不请求
     */
    public static void queryChinaProvinceCity(boolean forceRefresh) {
        // With forceRefresh true, the region tables are always downloaded and rebuilt. With false,
        // stored provinces are checked first, and the download happens only when none exist. Both
        // branches hand the list to savePac on the IO thread.
        if (forceRefresh) {
            RetrofitUtils.getApiUrl().queryChinaProvinceCity()
                    .compose(observableToMain())
                    .subscribe(new MyObserver<List<PACInfo>>() {
                        @Override
                        public void onSuccess(List<PACInfo> result) {
                            // savePac is moved onto the IO thread through RxScheduler.doTask
                            // because observableToMain delivered this callback on the main thread
                            // and the save writes three tables. The UI-thread half has nothing to
                            // do.
                            RxScheduler.doTask(new Task<Void>() {
                                @Override
                                public void doOnIOThread() {
                                    savePac(result);
                                }

                                @Override
                                public void doOnUIThread(Void data) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        } else {
            // Any stored province counts as complete data. If one or more province rows exist,
            // nothing is fetched, even if the city or area tables are empty.
            List<ProvinceEntity> provinceEntities = DbUtils.queryProvince();
            if (provinceEntities != null && provinceEntities.size() > 0) {
                return;
            }
            RetrofitUtils.getApiUrl().queryChinaProvinceCity()
                    .compose(observableToMain())
                    .subscribe(new MyObserver<List<PACInfo>>() {
                        @Override
                        public void onSuccess(List<PACInfo> result) {
                            RxScheduler.doTask(new Task<Void>() {
                                @Override
                                public void doOnIOThread() {
                                    savePac(result);
                                }

                                @Override
                                public void doOnUIThread(Void data) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        }


    }

    /**
     * Rebuilds the province, city and area tables from the nested server list. Each province's
     * cities and each city's counties are flattened into three lists whose rows keep their
     * parent's id: a CityEntity gets the province id and an AreaEntity gets the city id.
     */
    private static void savePac(List<PACInfo> result) {
        try {
            // A null or empty list returns before clearPCA, so stored regions survive an empty
            // reply.
            if (result == null || result.size() == 0) {
                return;
            }
            // The old rows are cleared before the tree is walked. If an exception is thrown later,
            // for example from a province whose city list is null, the catch only prints it and
            // the three tables stay empty until the next successful save.
            DbUtils.clearPCA();
            List<ProvinceEntity> pacs = new ArrayList<>();
            List<CityEntity> cities = new ArrayList<>();
            List<AreaEntity> areas = new ArrayList<>();

            // Example: one province with two cities, each holding three counties, yields 1
            // province row, 2 city rows and 6 area rows.
            for (int i = 0; i < result.size(); i++) {
                PACInfo pacInfo = result.get(i);
                long provinceId = pacInfo.getId();
                ProvinceEntity provinceEntity = new ProvinceEntity();
                provinceEntity.setId(provinceId);
                provinceEntity.setAdcode(pacInfo.getAdcode());
                provinceEntity.setFirst(pacInfo.getFirst());
                provinceEntity.setProvName(pacInfo.getProvName());
                pacs.add(provinceEntity);

                List<PACInfo.CityInfo> cityInfos = pacInfo.getCityList();
                for (int j = 0; j < cityInfos.size(); j++) {
                    PACInfo.CityInfo cityInfo = cityInfos.get(j);

                    long cityId = cityInfo.getId();
                    CityEntity cityEntity = new CityEntity();
                    cityEntity.setId(cityId);
                    cityEntity.setAdcode(cityInfo.getAdcode());
                    cityEntity.setFirst(cityInfo.getFirst());
                    cityEntity.setCityName(cityInfo.getCityName());
                    cityEntity.setProvinceId(provinceId);
                    cities.add(cityEntity);

                    List<PACInfo.AreaInfo> areaInfos = cityInfo.getCountyList();
                    for (int k = 0; k < areaInfos.size(); k++) {
                        PACInfo.AreaInfo areaInfo = areaInfos.get(k);

                        long areaId = areaInfo.getId();
                        AreaEntity areaEntity = new AreaEntity();
                        areaEntity.setId(areaId);
                        areaEntity.setAdcode(areaInfo.getAdcode());
                        areaEntity.setFirst(areaInfo.getFirst());
                        areaEntity.setCountyName(areaInfo.getCountyName());
                        areaEntity.setCityId(cityId);
                        areas.add(areaEntity);
                    }
                }
            }

            // Saves run parent first (provinces, then cities, then areas), and only after the
            // whole tree has been converted.
            DbUtils.saveProvince(pacs);
            DbUtils.saveCity(cities);
            DbUtils.saveArea(areas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传用户最新的坐标位置
     */
    public static void updateTeamUserLatLon() {
        // Uploads the phone's latest position to the team position endpoint using the current
        // session.
        UpdateTeamPosRequest request = new UpdateTeamPosRequest();
        // A value of -1 for either coordinate is treated as no position, and nothing is sent.
        if (LocationHelper.getInstance().getLatitude() == -1 || LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        request.setLat(String.valueOf(LocationHelper.getInstance().getLatitude()));
        request.setLon(String.valueOf(LocationHelper.getInstance().getLongitude()));
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateTeamUserLatLon(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * @param select 与心率区间的选中值相同时上传类型0，否则为1
     */
    public static void updateHRZone(HeartZoneEntity heartZoneEntity, int select) {
        // Stamps the local heart-rate timestamp with the current time before uploading, so
        // getHrmZone treats local values as newer than an older server copy even if this upload
        // fails. On success, the stamp is replaced by the server's returned time.
        SPUtils.putLong(SPUtils.HRVALUE_TIMESTAMP, System.currentTimeMillis());
        Log.e("HRResponse", "HRResponse System.currentTimeMillis()==" + SPUtils.getLong(SPUtils.HRVALUE_TIMESTAMP));
        HRRequest request = new HRRequest();
        request.setHhr(String.valueOf(heartZoneEntity.getReserveValue()));
        // Zones are sent as one comma-joined string with no spaces. For example, reserve zone
        // values 100, 120, 140, 160 and 180 become "100,120,140,160,180", and getHrmZone splits
        // the server's copy back on commas.
        request.setHhrZone(heartZoneEntity.getReserveZoneValue1() + ","
                + heartZoneEntity.getReserveZoneValue2() + "," + heartZoneEntity.getReserveZoneValue3() + ","
                + heartZoneEntity.getReserveZoneValue4() + "," + heartZoneEntity.getReserveZoneValue5());
        // hrType is 0 when the entity's stored selection equals the select argument and 1
        // otherwise. With select = 2 and getSelect() = 2, the request carries 0.
        if (heartZoneEntity.getSelect() == select) {
            request.setHrType(0);
        } else {
            request.setHrType(1);
        }
        request.setMhhr(String.valueOf(heartZoneEntity.getReserveMaxValue()));
        request.setMhr(String.valueOf(heartZoneEntity.getMaxValue()));
        request.setMhrZone(heartZoneEntity.getMaxZoneValue1() + "," + heartZoneEntity.getMaxZoneValue2() + ","
                + heartZoneEntity.getMaxZoneValue3() + "," + heartZoneEntity.getMaxZoneValue4() + ","
                + heartZoneEntity.getMaxZoneValue5());
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateHRValue(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        Log.i("HRResponse", "HRResponse result==" + result);
                        // The server's returned Long replaces the local stamp. Both sides then
                        // hold the same update time, so the next getHrmZone compares equal values
                        // and adopts the server copy.
                        SPUtils.putLong(SPUtils.HRVALUE_TIMESTAMP, result);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Does the same upload as the two-argument form, but the session is passed in and hrType comes
     * from the stored selection alone: 0 when getSelect() is 0, and 1 otherwise. getHrmZone calls
     * this overload when the server copy is older.
     */
    public static void updateHRZone(String session, HeartZoneEntity heartZoneEntity) {
        SPUtils.putLong(SPUtils.HRVALUE_TIMESTAMP, System.currentTimeMillis());
        Log.e("HRResponse", "HRResponse System.currentTimeMillis()==" + SPUtils.getLong(SPUtils.HRVALUE_TIMESTAMP));
        HRRequest request = new HRRequest();
        request.setHhr(String.valueOf(heartZoneEntity.getReserveValue()));
        request.setHhrZone(heartZoneEntity.getReserveZoneValue1() + ","
                + heartZoneEntity.getReserveZoneValue2() + "," + heartZoneEntity.getReserveZoneValue3() + ","
                + heartZoneEntity.getReserveZoneValue4() + "," + heartZoneEntity.getReserveZoneValue5());
        if (heartZoneEntity.getSelect() == 0) {
            request.setHrType(0);
        } else {
            request.setHrType(1);
        }
        request.setMhhr(String.valueOf(heartZoneEntity.getReserveMaxValue()));
        request.setMhr(String.valueOf(heartZoneEntity.getMaxValue()));
        request.setMhrZone(heartZoneEntity.getMaxZoneValue1() + "," + heartZoneEntity.getMaxZoneValue2() + ","
                + heartZoneEntity.getMaxZoneValue3() + "," + heartZoneEntity.getMaxZoneValue4() + ","
                + heartZoneEntity.getMaxZoneValue5());
        request.setSession(session);
        RetrofitUtils.getApiUrl().updateHRValue(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        Log.i("HRResponse", "HRResponse result==" + result);
                        SPUtils.putLong(SPUtils.HRVALUE_TIMESTAMP, result);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Uploads the power zones with the given session, stamping the local power timestamp with the
     * current time first. As in updateHRZone, the server's returned Long replaces that stamp on
     * success.
     */
    public static void updatePowerZone(String session, PowerZoneEntity powerZoneEntity) {
        SPUtils.putLong(SPUtils.POWERVALUE_TIMESTAMP, System.currentTimeMillis());
        Log.e("PowerResponse", "updatePowerValue System.currentTimeMillis()==" + SPUtils.getLong(SPUtils.POWERVALUE_TIMESTAMP));
        PowerRequest request = new PowerRequest();
        request.setPowerValue(String.valueOf(powerZoneEntity.getValue()));
        // Seven zone values are joined with commas; for example, zones 55, 75, 90, 105, 120, 150
        // and 200 become "55,75,90,105,120,150,200". getPowerZone expects at least seven parts
        // back in the same order.
        request.setPowerZone(powerZoneEntity.getZoneValue1() + ","
                + powerZoneEntity.getZoneValue2() + "," + powerZoneEntity.getZoneValue3() + ","
                + powerZoneEntity.getZoneValue4() + "," + powerZoneEntity.getZoneValue5() + ","
                + powerZoneEntity.getZoneValue6() + "," + powerZoneEntity.getZoneValue7());
        request.setSession(session);
        RetrofitUtils.getApiUrl().updatePowerValue(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        try {
                            Log.e("PowerResponse", "updatePowerValue result==" + result);
                            // putLong takes a primitive long, so a null result would throw while
                            // unboxing inside this try. In that case the catch keeps the earlier
                            // local stamp.
                            SPUtils.putLong(SPUtils.POWERVALUE_TIMESTAMP, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Syncs heart-rate zones in both directions. The stored row for the current user is used
     * without a null check, so such a row must exist before this is called. The request carries
     * the local values, and the reply's update time decides which side wins.
     */
    public static void getHrmZone() {
        HeartZoneEntity mHeartZoneEntity = DbUtils.queryHeartZoneEntity(UserInfoHelper.getInstance().getUserId());
        HRRequest request = new HRRequest();
        request.setHhr(String.valueOf(mHeartZoneEntity.getReserveValue()));
        request.setHhrZone(mHeartZoneEntity.getReserveZoneValue1() + ","
                + mHeartZoneEntity.getReserveZoneValue2() + ","
                + mHeartZoneEntity.getReserveZoneValue3() + ","
                + mHeartZoneEntity.getReserveZoneValue4() + "," + mHeartZoneEntity.getReserveZoneValue5());
        if (mHeartZoneEntity.getSelect() == 0) {
            request.setHrType(0);
        } else {
            request.setHrType(1);
        }
        request.setMhhr(String.valueOf(mHeartZoneEntity.getReserveMaxValue()));
        request.setMhr(String.valueOf(mHeartZoneEntity.getMaxValue()));
        request.setMhrZone(mHeartZoneEntity.getMaxZoneValue1() + "," + mHeartZoneEntity.getMaxZoneValue2() + ","
                + mHeartZoneEntity.getMaxZoneValue3() + "," + mHeartZoneEntity.getMaxZoneValue4() + ","
                + mHeartZoneEntity.getMaxZoneValue5());
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getHRValue(request)
                .subscribe(new MyObserver<HRResponse>() {
                    @Override
                    public void onSuccess(HRResponse result) {
                        long powerValueTime = SPUtils.getLong(SPUtils.HRVALUE_TIMESTAMP);
                        Log.e("HRResponse", "HRResponse powerValueTime==" + powerValueTime + "  result.getUpdateDate() ==" + result.getUpdateDate());
                        // Last writer wins: if the server's updateDate is older than the local
                        // stamp, the local values are uploaded; otherwise the server copy
                        // overwrites the row. For example, with a local stamp of 2000, a server
                        // time of 1500 pushes local values, while 2000 or 2500 is adopted and
                        // becomes the local stamp.
                        if (result.getUpdateDate() < powerValueTime) {
                            updateHRZone(UserInfoHelper.getInstance().getSession(), mHeartZoneEntity);
                        } else {
                            SPUtils.putLong(SPUtils.HRVALUE_TIMESTAMP, result.getUpdateDate());
                            mHeartZoneEntity.setSelect(result.getHrType());
                            // Each server zone string must hold at least five comma-separated
                            // integers. Fewer parts throw ArrayIndexOutOfBoundsException, and a
                            // non-number throws NumberFormatException. Either way the throw
                            // happens after the SPUtils stamp was updated and before
                            // updateHeartZoneEntity runs.
                            String[] hhrzone = result.getHhrZone().split(",");
                            mHeartZoneEntity.setReserveZoneValue1(Integer.parseInt(hhrzone[0]));
                            mHeartZoneEntity.setReserveZoneValue2(Integer.parseInt(hhrzone[1]));
                            mHeartZoneEntity.setReserveZoneValue3(Integer.parseInt(hhrzone[2]));
                            mHeartZoneEntity.setReserveZoneValue4(Integer.parseInt(hhrzone[3]));
                            mHeartZoneEntity.setReserveZoneValue5(Integer.parseInt(hhrzone[4]));
                            int hhr = Integer.parseInt(result.getHhr());
                            mHeartZoneEntity.setReserveValue(hhr);
                            int mhhr = Integer.parseInt(result.getMhhr());
                            mHeartZoneEntity.setReserveMaxValue(mhhr);
                            int mhr = Integer.parseInt(result.getMhr());
                            mHeartZoneEntity.setMaxValue(mhr);

                            String[] mhrzone = result.getMhrZone().split(",");
                            mHeartZoneEntity.setMaxZoneValue1(Integer.parseInt(mhrzone[0]));
                            mHeartZoneEntity.setMaxZoneValue2(Integer.parseInt(mhrzone[1]));
                            mHeartZoneEntity.setMaxZoneValue3(Integer.parseInt(mhrzone[2]));
                            mHeartZoneEntity.setMaxZoneValue4(Integer.parseInt(mhrzone[3]));
                            mHeartZoneEntity.setMaxZoneValue5(Integer.parseInt(mhrzone[4]));
                            DbUtils.updateHeartZoneEntity(mHeartZoneEntity);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Power-zone counterpart of getHrmZone: it reads the current user's stored row, which must
     * exist, sends its values, and lets the update times decide whether the local or server values
     * win.
     */
    public static void getPowerZone() {
        PowerZoneEntity powerZoneEntity = DbUtils.queryPowerZoneEntity(UserInfoHelper.getInstance().getUserId());
        PowerRequest request = new PowerRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setPowerValue(String.valueOf(powerZoneEntity.getValue()));
        request.setPowerZone(powerZoneEntity.getZoneValue1() + ","
                + powerZoneEntity.getZoneValue2() + "," + powerZoneEntity.getZoneValue3() + ","
                + powerZoneEntity.getZoneValue4() + "," + powerZoneEntity.getZoneValue5() + ","
                + powerZoneEntity.getZoneValue6() + "," + powerZoneEntity.getZoneValue7());
        RetrofitUtils.getApiUrl().getPowerValue(request)
                .subscribe(new MyObserver<PowerResponse>() {
                    @Override
                    public void onSuccess(PowerResponse result) {
                        long powerValueTime = SPUtils.getLong(SPUtils.POWERVALUE_TIMESTAMP);
                        Log.e("PowerResponse", "updatePowerValue powerValueTime==" + powerValueTime + "  result.getUpdateDate() ==" + result.getUpdateDate());
                        // An older server updateDate triggers an upload of local values through
                        // updatePowerZone; an equal or newer one overwrites the local row and the
                        // stamp.
                        if (result.getUpdateDate() < powerValueTime) {
                            updatePowerZone(UserInfoHelper.getInstance().getSession(), powerZoneEntity);
                        } else {
                            SPUtils.putLong(SPUtils.POWERVALUE_TIMESTAMP, result.getUpdateDate());
                            powerZoneEntity.setValue(Integer.parseInt(result.getPowerValue()));
                            // The zone string must split into at least seven integers; any parts
                            // beyond the seventh are ignored.
                            String[] split = result.getPowerZone().split(",");
                            powerZoneEntity.setZoneValue1(Integer.parseInt(split[0]));
                            powerZoneEntity.setZoneValue2(Integer.parseInt(split[1]));
                            powerZoneEntity.setZoneValue3(Integer.parseInt(split[2]));
                            powerZoneEntity.setZoneValue4(Integer.parseInt(split[3]));
                            powerZoneEntity.setZoneValue5(Integer.parseInt(split[4]));
                            powerZoneEntity.setZoneValue6(Integer.parseInt(split[5]));
                            powerZoneEntity.setZoneValue7(Integer.parseInt(split[6]));
                            DbUtils.updatePowerZoneEntity(powerZoneEntity);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Downloads the country list as a single page of up to 300 entries. A dataType of 1 deletes
     * country_cn.txt and stores the reply through saveCountryCn; any other value deletes
     * country_en.txt and stores it through saveCountryEn.
     */
    public static void getCountryData(int dataType) {
        CountryInfoRequest request = new CountryInfoRequest();
        request.setDataType(dataType);
        request.setPageNum(1);
        request.setPageSize(300);
        RetrofitUtils.getApiUrl().countryInfo(request)
                .subscribe(new MyObserver<CountryInfoResponse>() {
                    @Override
                    public void onSuccess(CountryInfoResponse result) {
                        if (dataType == 1) {
                            FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "country_cn.txt");
                            // The whole response object is cached as one JSON string, not as
                            // individual rows.
                            DbUtils.saveCountryCn(GsonUtils.beanToJson(result));
                        } else {
                            FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "country_en.txt");
                            DbUtils.saveCountryEn(GsonUtils.beanToJson(result));
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Sends operationType to the level-integral endpoint with the current session.
     */
    public static void setLevelIntegral(int operationType) {
        LevelIntegralRequest request = new LevelIntegralRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setOperationType(operationType);
        RetrofitUtils.getApiUrl().setLevelIntegral(request)
                .subscribe(new MyObserver<LevelIntegralResponse>() {
                    @Override
                    public void onSuccess(LevelIntegralResponse result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 从网络获取传感器列表
     */
    public static void getSensorList() {
        // Passes the server's sensor list straight to saveSensorRadio. Unlike the tutorial and
        // pendant refreshes, it does no null or empty check and no prior clear.
        RetrofitUtils.getApiUrl().selectAppSensorRadioList()
                .subscribe(new MyObserver<List<SensorRadioEntity>>() {
                    @Override
                    public void onSuccess(List<SensorRadioEntity> result) {
                        DbUtils.saveSensorRadio(result);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * 从网络获取车轮周长列表，及当前语言列表(语言编号区分)
     */
    public static void getLanguageAndWheel() {
        // Fetches common data and refreshes two independent tables from it: languages and wheel
        // sizes.
        RetrofitUtils.getApiUrl().getCommonData()
                .subscribe(new MyObserver<CommonDataResponse>() {
                    @Override
                    public void onSuccess(CommonDataResponse result) {
                        // Each list replaces its table only when non-null and non-empty. A reply
                        // with languages but no wheel list therefore updates the languages and
                        // leaves the wheel table as it was.
                        List<CommonDataResponse.LanguageListBean> list = result.getLanguageList();
                        if (list != null && list.size() > 0) {
                            DbUtils.delAllLanguage();
                            List<LanguageEntity> entities = new ArrayList<>();
                            for (CommonDataResponse.LanguageListBean bean : list) {
                                LanguageEntity entity = new LanguageEntity();
                                entity.setLanguageName(bean.getLanguageName());
                                entity.setNum(bean.getNum());
                                entity.setRemark(bean.getRemark());
                                entities.add(entity);
                            }
                            DbUtils.saveAllLanguage(entities);
                        }

                        List<CommonDataResponse.RinglistBean> list1 = result.getRinglist();
                        if (list1 != null && list1.size() > 0) {
                            DbUtils.delAllWheel();
                            List<WheelEntity> wheelEntities = new ArrayList<>();
                            for (CommonDataResponse.RinglistBean bean : list1) {
                                WheelEntity entity = new WheelEntity();
                                // Wheel rows take their label from typeO and their value from
                                // perimeter.
                                entity.setNorm(bean.getTypeO());
                                entity.setWheelValue(bean.getPerimeter());
                                wheelEntities.add(entity);
                            }
                            DbUtils.saveAllWheel(wheelEntities);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * 获取头像挂件列表
     */
    public static void getPendant() {
        // Refreshes the avatar pendant table; any non-null list, including an empty one, clears
        // the table and saves the new entries.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getAvatarPendant(request)
                .subscribe(new MyObserver<List<PendantInfoEntity>>() {
                    @Override
                    public void onSuccess(List<PendantInfoEntity> result) {
                        if (result != null) {
                            DbUtils.clearPendantInfo();
                            DbUtils.savePendantInfo(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * 获取等级条件列表
     */
    public static void getLevInfo() {
        // Refreshes the level condition table with the current session.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getlevel(request)
                .subscribe(new MyObserver<List<LevelCondEntity>>() {
                    @Override
                    public void onSuccess(List<LevelCondEntity> result) {
                        // Unlike getPendant, there is no null check: the table is cleared on every
                        // success, and whatever arrives is passed to saveLevelCondEntity.
                        DbUtils.clearLeveCond();
                        DbUtils.saveLevelCondEntity(result);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /*
     * 用户经验值
     * */
    public static void getUserlevel() {
        // Copies the current user's level and level points into UserInfoHelper when a reply
        // arrives; a null reply changes nothing.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getUserlevel(request)
                .subscribe(new MyObserver<LevelIntegralResponse>() {
                    @Override
                    public void onSuccess(LevelIntegralResponse result) {
                        if (result != null) {
                            UserInfoHelper.getInstance().setLevel(result.getLevel());
                            UserInfoHelper.getInstance().setLevelIntegral(result.getLevelIntegral());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Copies the following and follower counts into UserInfoHelper; a null reply leaves them
     * unchanged.
     */
    public static void getFollowCount() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().followCount(request)
                .subscribe(new MyObserver<FollowCountResponse>() {
                    @Override
                    public void onSuccess(FollowCountResponse result) {
                        if (result != null) {
                            UserInfoHelper.getInstance().setFollowing(result.getFollowing());
                            UserInfoHelper.getInstance().setFollowers(result.getFollowers());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * 获取等级奖励
     */
    public static void levelAward() {
        // Replaces the level award table on every success, clearing it first without checking the
        // reply for null, as getLevInfo does.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().levelAward(request)
                .subscribe(new MyObserver<List<LevelAward>>() {
                    @Override
                    public void onSuccess(List<LevelAward> result) {
                        DbUtils.clearLevelAward();
                        DbUtils.saveLevelAward(result);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

    /**
     * Caches page settings by deleting page_setting.txt and saving the serialized list under key
     * "10301" through savePageSetting. getL1PageInfo does the same with l1_page_setting.txt and
     * key "10401"; the later page-info methods only save.
     */
    public static void getEBikePageInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectEBikePageInfo(request)
                .subscribe(new MyObserver<List<PageItemResponse>>() {
                    @Override
                    public void onSuccess(List<PageItemResponse> result) {
                        FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "page_setting.txt");
                        DbUtils.savePageSetting("10301", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * The reply list is serialized as-is, so an empty list is stored as "[]".
     */
    public static void getL1PageInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectL1PageInfo(request)
                .subscribe(new MyObserver<List<L1PageItemResponse>>() {
                    @Override
                    public void onSuccess(List<L1PageItemResponse> result) {
                        FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "l1_page_setting.txt");
                        DbUtils.savePageSetting("10401", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Sends only the session and the phone's position, in the reversed order from
     * getLatLngStrReverse, to the user-information edit endpoint; no other profile fields are set
     * on the request.
     */
    public static void updatePersonInfo() {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setLatLon(LocationHelper.getInstance().getLatLngStrReverse());
        RetrofitUtils.getApiUrl().editUserInformation(request)
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Reads the user's privacy settings into UserInfoHelper and then posts UpdateUserInfoEvent.
     */
    public static void getPrivacyInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectPrivacyList(request)
                .subscribe(new MyObserver<PrivacyResponse>() {
                    @Override
                    public void onSuccess(PrivacyResponse result) {
                        if (result != null) {
                            try {
                                UserInfoHelper.getInstance().setPrivacyType(result.getPrivacyType());
                                // A null status maps to state 0; otherwise the status must parse
                                // as an int. A value such as "a" throws inside the try, which
                                // skips the state update and the event while leaving the privacy
                                // type set just above in place.
                                UserInfoHelper.getInstance().setPrivacyState(result.getStatus() == null ? 0 : Integer.parseInt(result.getStatus()));
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Refreshes the cached profile of the signed-in user from the server, using the session and
     * user id.
     */
    public static void getUserInfo() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setId(UserInfoHelper.getInstance().getUserId());
        RetrofitUtils.getApiUrl().getUserInfo(request)
                .subscribe(new MyObserver<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse result) {

                        if (result != null) {
                            UserInfoEntity entity = UserInfoHelper.getInstance().getUserInfoEntity();
                            // Without a cached UserInfoEntity there is nothing to update, so the
                            // reply is dropped.
                            if (entity == null) {
                                return;
                            }
                            // The reply is applied only when its id matches the cached entity's
                            // user id, so a reply for another account cannot overwrite the cache.
                            if (entity.getUserId() == result.getId()) {
                                entity.setStartRideDate(result.getRidingAge());
                                entity.setFollowers(result.getFollowers());
                                entity.setFollowStatus(result.getFollowStatus());
                                entity.setFollowing(result.getFollowing());
                                entity.setGiveSum(result.getGiveSum());
                                entity.setBackgroundUrl(result.getBackgroundUrl());
                                entity.setLevel(result.getLevel());
                                entity.setLevelIntegral(result.getLevelIntegral());
                                entity.setPendantUrl(result.getPendantUrl());
                                entity.setShopIntegral(result.getShopIntegral());
                                entity.setMedalUrl(result.getMedalUrl());
                                entity.setNationalName(result.getNationalName());
                                entity.setCreateDate(result.getCreateDate());
                                // certifiUrl is kept on the entity as a single JSON string of
                                // whatever the reply holds.
                                entity.setCertifiUrl(GsonUtils.beanToJson(result.getCertifiUrl()));
                                entity.setProvinceId(result.getProvinceId());
                                entity.setProvinceName(result.getProvinceName());
                                entity.setCityId(result.getCityId());
                                entity.setCityName(result.getCityName());
                                entity.setCountyId(result.getCountyId());
                                entity.setCountyName(result.getCountyName());
                                entity.setCountryId(result.getCountryId());
                                entity.setHeadUrl(result.getHeaderUrl());
                                // The modified entity is handed back to setUserInfoEntity before
                                // the event is posted, so listeners that read UserInfoHelper see
                                // the new values.
                                UserInfoHelper.getInstance().setUserInfoEntity(entity);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 更新第三方授权
     *
     * @param platformType 授权平台类型
     */
    public static void updateAuth(long userId, String session, int platformType) {
        // Re-sends a stored third-party authorization for the given user and platform type with
        // the supplied session; nothing is sent when no such row exists locally. A plain Observer
        // over BaseResponse is used, so MyObserver's success and failure split does not apply
        // here.
        AuthorEntity entity = DbUtils.queryAuthorEntity(userId, platformType);
        if (entity != null) {
            AuthorRequest request = new AuthorRequest();
            request.setPlatformType(entity.getPlatformType());
            request.setPullToken(entity.getPullToken());
            request.setSession(session);
            request.setTimeOut(entity.getTimeOut());
            request.setToken(entity.getToken());
            RetrofitUtils.getApiUrl().updateAuthorize(request)
                    .compose(observableToMain())
                    .subscribe(new Observer<BaseResponse<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<Object> objectBaseResponse) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Uploads a set of sensors given as parallel arrays, where entry i pairs sensorMac[i],
     * sensorName[i] and sensorType[i]. sensorName and sensorType must be at least as long as
     * sensorMac, or indexing throws before the request. An empty sensorMac sends an empty list,
     * and a null type becomes "null" through String.valueOf.
     */
    public static void uploadSensor(String session, String[] sensorMac, String[] sensorName, Integer[] sensorType) {

        AddSensorRequest request = new AddSensorRequest();
        List<AddSensorRequest.SensorListBean> list = new ArrayList<>();
        for (int i = 0; i < sensorMac.length; i++) {
            AddSensorRequest.SensorListBean bean = new AddSensorRequest.SensorListBean();
            bean.setSensorType(String.valueOf(sensorType[i]));
            bean.setSensorName(sensorName[i]);
            bean.setSensorKey(sensorMac[i]);
            list.add(bean);
        }
        request.setSensorList(list);
        request.setSession(session);
        RetrofitUtils.getApiUrl().addSensorList(request)
                .compose(observableToMain())
                .subscribe(new Observer<BaseResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<Object> objectBaseResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Medal tips are fetched in onComplete, which RxJava calls only when the
                        // stream finishes without error. The BaseResponse content is not
                        // inspected, and an onError skips the fetch.
                        getUserMedalTips();
                    }
                });
    }

    /**
     * Uploads every locally stored device of the current user in one request, returning without a
     * call when there are none. Each device contributes its mac as bluetoothId, its product number
     * and its version, and the session goes on the outer request.
     */
    public static void uploadProduct() {
        List<DeviceInformationEntity> entities = DbUtils.deviceInfoList(UserInfoHelper.getInstance().getUserId());
        if (entities == null || entities.size() == 0) {
            return;
        }
        List<AddDeviceRequest.DeviceInfo> list = new ArrayList<>();
        AddDeviceRequest request = new AddDeviceRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        for (DeviceInformationEntity entity : entities) {
            AddDeviceRequest.DeviceInfo info = new AddDeviceRequest.DeviceInfo();
            info.setBluetoothId(entity.getMacAddress());
            info.setProductNo(entity.getProductNo());
            info.setUuid("");
            info.setSession("");
            info.setVersion(entity.getVersion());
            list.add(info);
        }
        request.setUpRequestVo(list);
        RetrofitUtils.getApiUrl().setProductList(request)
                .compose(observableToMain())
                .subscribe(new Observer<BaseResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<Object> objectBaseResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // As in uploadSensor, medal tips are requested only when the call
                        // completes without error.
                        getUserMedalTips();
                    }
                });
    }

    /**
     * 获取所有的第三方授权
     */
    public static void getAuthorization() {
        // Mirrors the server's authorization list into the local table for the current user, then
        // posts UpdateAuthEvent.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().authList(request)
                .subscribe(new MyObserver<List<AuthorListResponse>>() {
                    @Override
                    public void onSuccess(List<AuthorListResponse> result) {
                        if (result != null) {
                            List<AuthorEntity> entities = DbUtils.queryAuthorList(UserInfoHelper.getInstance().getUserId());
                            if (entities != null && entities.size() > 0) {
                                for (AuthorEntity entity : entities) {
                                    // Platform type 5 rows are the only local rows kept. Every
                                    // other row for the current user is deleted before the server
                                    // entries are inserted, so a platform missing from the server
                                    // list disappears locally.
                                    if (entity.getPlatformType() != 5) {
                                        //先删除平台类型5以外的本地授权
                                        DbUtils.deleteAuthorEntity(entity);
                                    }
                                }
                            }

                            // Each server entry becomes a new row for the current user, with
                            // routeStatus stored as the route permission and the third-party user
                            // id copied over.
                            for (AuthorListResponse response : result) {
                                AuthorEntity entity = new AuthorEntity();
                                entity.setPlatformType(response.getPlatformType());
                                entity.setPullToken(response.getPullToken());
                                entity.setTimeOut(response.getTimeOut());
                                entity.setToken(response.getToken());
                                entity.setUserId(UserInfoHelper.getInstance().getUserId());
                                entity.setRoutePermission(response.getRouteStatus());
                                entity.setThirdPartyUserId(response.getThirdPartyUserId());
                                DbUtils.addAuthorEntity(entity);
                            }

                            EventBus.getDefault().post(new UpdateAuthEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * 获取升级列表
     */
    public static void upgradeList() {
        // Applies the server's upgrade list to the local device table, matching entries by mac for
        // the current user, and then calls DeviceController.changeDevice.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().upgradeList(request)
                .subscribe(new MyObserver<List<VersionInsetRequest>>() {
                    @Override
                    public void onSuccess(List<VersionInsetRequest> result) {
                        if (result != null && result.size() > 0) {
                            Log.e(TAG, "upgradeList onSuccess==" + result.size());
                            for (VersionInsetRequest request : result) {
                                List<DeviceInformationEntity> entities = DbUtils.queryDeviceInfo(UserInfoHelper.getInstance().getUserId(), request.getMac());
                                if (entities == null || entities.size() == 0) {
                                    // A mac with no local row gets a new one marked deviceUpdate 2
                                    // and hasPair true, carrying the product, both message texts
                                    // and the OTA url from the server entry.
                                    DeviceInformationEntity entity = new DeviceInformationEntity();
                                    entity.setMacAddress(request.getMac());
                                    entity.setUserId(UserInfoHelper.getInstance().getUserId());
                                    entity.setProductNo(request.getProduct());
                                    entity.setDeviceUpdate(2);

                                    entity.setMessageCh(request.getTwoMes());
                                    entity.setMessageEn(request.getTwoMesEn());
                                    entity.setOtaUrl(request.getFileTUrl());
                                    entity.setHasPair(true);
                                    DbUtils.addDevice(entity);
                                } else {
                                    for (DeviceInformationEntity entity : entities) {
                                        // Existing rows change only when isOldDevice accepts their
                                        // product number, and other rows under the same mac are
                                        // left alone. The message texts are not copied on this
                                        // path.
                                        if (DeviceHelper.isOldDevice(entity.getProductNo())) {
                                            entity.setDeviceUpdate(2);
                                            entity.setOtaUrl(request.getFileTUrl());
                                            entity.setHasPair(true);
                                            DbUtils.updateDevice(entity);
                                        }
                                    }
                                }
                            }
                            // changeDevice runs once after all entries are processed, and only
                            // when the list was non-empty.
                            DeviceController.getInstance().changeDevice();
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // For code 1005, every row of the user accepted by isOldDevice is reset to
                        // deviceUpdate 0, and changeDevice is called. Other failure codes change
                        // nothing.
                        if (code == 1005) {
                            List<DeviceInformationEntity> entities = DbUtils.deviceInfoList(UserInfoHelper.getInstance().getUserId());
                            if (entities != null && entities.size() > 0) {
                                for (DeviceInformationEntity entity : entities) {
                                    if (DeviceHelper.isOldDevice(entity.getProductNo())) {
                                        entity.setDeviceUpdate(0);
                                        DbUtils.updateDevice(entity);
                                    }
                                }
                            }
                            DeviceController.getInstance().changeDevice();
                        }
                    }
                });
    }

    /**
     * Uses the same reconcile scheme as upgradeList for products accepted by isE1OrL1Device. A new
     * mac gets a row with deviceUpdate 2, hasPair true and both the BLE and GD urls. Existing
     * matching rows get deviceUpdate 2 and the urls, but hasPair is not touched.
     */
    public static void getEBikeUpgradeList() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getEBikeUpgradeList(request)
                .subscribe(new MyObserver<List<EBikeUpgradeResponse>>() {
                    @Override
                    public void onSuccess(List<EBikeUpgradeResponse> result) {
                        if (result != null && result.size() > 0) {
                            Log.e(TAG, "upgradeList onSuccess==" + result.size());
                            for (EBikeUpgradeResponse response : result) {
                                List<DeviceInformationEntity> entities = DbUtils.queryDeviceInfo(UserInfoHelper.getInstance().getUserId(), response.getMac());
                                if (entities == null || entities.size() == 0) {
                                    DeviceInformationEntity entity = new DeviceInformationEntity();
                                    entity.setMacAddress(response.getMac());
                                    entity.setUserId(UserInfoHelper.getInstance().getUserId());
                                    entity.setProductNo(response.getProductNo());
                                    entity.setDeviceUpdate(2);
                                    entity.setBleUrl(response.getBleUrl());
                                    entity.setGdUrl(response.getGdUrl());
                                    entity.setHasPair(true);
                                    DbUtils.addDevice(entity);
                                } else {
                                    for (DeviceInformationEntity entity : entities) {
                                        if (DeviceHelper.isE1OrL1Device(entity.getProductNo())) {
                                            entity.setDeviceUpdate(2);
                                            entity.setBleUrl(response.getBleUrl());
                                            entity.setGdUrl(response.getGdUrl());
                                            DbUtils.updateDevice(entity);
                                        }
                                    }
                                }
                            }
                            DeviceController.getInstance().changeDevice();
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // Code 1005 resets deviceUpdate to 0 on every row of the user accepted by
                        // isE1OrL1Device, then calls changeDevice.
                        if (code == 1005) {
                            Log.e(TAG, "upgradeList 1005");
                            List<DeviceInformationEntity> entities = DbUtils.deviceInfoList(UserInfoHelper.getInstance().getUserId());
                            if (entities != null && entities.size() > 0) {
                                for (DeviceInformationEntity entity : entities) {
                                    if (DeviceHelper.isE1OrL1Device(entity.getProductNo())) {
                                        entity.setDeviceUpdate(0);
                                        DbUtils.updateDevice(entity);
                                    }
                                }
                            }
                            DeviceController.getInstance().changeDevice();
                        }
                    }
                });
    }


    /**
     * Reconciles upgrades for products accepted by isAboveL1Device. New or matching rows receive
     * deviceUpdate 2, the OTA url and the new version, and new rows are also marked hasPair.
     */
    public static void getLDeviceUpgradeList() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getLDeviceUpgradeList(request)
                .subscribe(new MyObserver<List<DeviceUpgradeInfo>>() {
                    @Override
                    public void onSuccess(List<DeviceUpgradeInfo> result) {
                        if (result != null && result.size() > 0) {
                            for (DeviceUpgradeInfo upgradeInfo : result) {
                                List<DeviceInformationEntity> entities = DbUtils.queryDeviceInfo(UserInfoHelper.getInstance().getUserId(), upgradeInfo.getMac());
                                if (entities == null || entities.size() == 0) {
                                    DeviceInformationEntity informationEntity = new DeviceInformationEntity();
                                    informationEntity.setMacAddress(upgradeInfo.getMac());
                                    informationEntity.setUserId(UserInfoHelper.getInstance().getUserId());
                                    informationEntity.setProductNo(upgradeInfo.getProductNo());
                                    informationEntity.setDeviceUpdate(2);
                                    informationEntity.setHasPair(true);
                                    informationEntity.setOtaUrl(upgradeInfo.getSoftUrl());
                                    informationEntity.setNew_version(upgradeInfo.getNewVersion());
                                    DbUtils.addDevice(informationEntity);
                                } else {
                                    for (DeviceInformationEntity entity : entities) {
                                        if (DeviceHelper.isAboveL1Device(entity.getProductNo())) {
                                            entity.setDeviceUpdate(2);
                                            entity.setOtaUrl(upgradeInfo.getSoftUrl());
                                            entity.setNew_version(upgradeInfo.getNewVersion());
                                            DbUtils.updateDevice(entity);
                                        }
                                    }
                                }

                            }
                            DeviceController.getInstance().changeDevice();
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // Code 1005 resets deviceUpdate to 0 on every row accepted by
                        // isAboveL1Device and then calls changeDevice.
                        if (code == 1005) {
                            List<DeviceInformationEntity> entities = DbUtils.deviceInfoList(UserInfoHelper.getInstance().getUserId());
                            if (entities != null && entities.size() > 0) {
                                for (DeviceInformationEntity entity : entities) {
                                    if (DeviceHelper.isAboveL1Device(entity.getProductNo())) {
                                        entity.setDeviceUpdate(0);
                                        DbUtils.updateDevice(entity);
                                    }
                                }
                            }
                            DeviceController.getInstance().changeDevice();
                        }
                    }
                });
    }


    //车灯
    public static void getB1DeviceUpgradeList() {
        // Applies the LED upgrade list to the LED table, looking rows up with queryLedDev by mac
        // and current user. Unlike the other upgrade lists, it has no failure handling and no
        // changeDevice call.
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getTailLightUpgradeList(request)
                .subscribe(new MyObserver<List<DeviceUpgradeInfo>>() {
                    @Override
                    public void onSuccess(List<DeviceUpgradeInfo> result) {
                        if (result != null && result.size() > 0) {
                            Log.e(TAG, "getB1DeviceUpgradeList");
                            for (DeviceUpgradeInfo upgradeInfo : result) {
                                LedSensorEntity entity = DbUtils.queryLedDev(upgradeInfo.getMac(),
                                        UserInfoHelper.getInstance().getUserId());
                                if (entity == null) {
                                    // A mac with no LED row gets a new one with deviceUpdate 2,
                                    // the OTA url, the new version, and a sensor name chosen by
                                    // isB2Device. updateLedDev stores new rows as well as changed
                                    // ones.
                                    entity = new LedSensorEntity();
                                    entity.setMacAddress(upgradeInfo.getMac());
                                    entity.setUserId(UserInfoHelper.getInstance().getUserId());
                                    entity.setProductNo(upgradeInfo.getProductNo());
                                    entity.setDeviceUpdate(2);
                                    entity.setOtaUrl(upgradeInfo.getSoftUrl());
                                    entity.setNew_version(upgradeInfo.getNewVersion());
                                    if (DeviceHelper.isB2Device(upgradeInfo.getProductNo())) {
                                        entity.setSensorName("B2");
                                    } else {
                                        entity.setSensorName("B1");
                                    }
                                    DbUtils.updateLedDev(entity);
                                } else {
                                    // For an existing row, deviceUpdate is set to 2 only when
                                    // getConnectState for its mac is not 1; the url, version and
                                    // name are refreshed either way.
                                    if (LedController.getConnectState(entity.getMacAddress()) != 1) {
                                        entity.setDeviceUpdate(2);
                                    }
                                    entity.setOtaUrl(upgradeInfo.getSoftUrl());
                                    entity.setNew_version(upgradeInfo.getNewVersion());
                                    if (DeviceHelper.isB2Device(upgradeInfo.getProductNo())) {
                                        entity.setSensorName("B2");
                                    } else {
                                        entity.setSensorName("B1");
                                    }
                                    DbUtils.updateLedDev(entity);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Fetches one community post with the given privacy status and posts it in an
     * UpdateCommunityEvent. giveALike, cancelLike and delComment call this with "0" to reload the
     * post after their change.
     */
    public static void getCommunityData(int communityId, String privacyStatus) {
        CommunityDetailRequest request = new CommunityDetailRequest();
        request.setCommunityId(communityId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setPrivacyStatus(privacyStatus);
        RetrofitUtils.getApiUrl().selectCommunityKeyId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<NewsInfo>() {
                    @Override
                    public void onSuccess(NewsInfo result) {
                        if (result != null) {
                            UpdateCommunityEvent event = new UpdateCommunityEvent();
                            event.setNewsInfo(result);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Downloads the signed-in user's head image to <external files dir>/<userId>/<userId>.jpg, so
     * user 42 saves to .../42/42.jpg. The URL comes from UserInfoHelper.getHeadUrl at call time.
     */
    public static void downLoadHead() {
        String filePath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator
                + UserInfoHelper.getInstance().getUserId() + ".jpg";
        RetrofitUtils.downloadUrl(UserInfoHelper.getInstance().getHeadUrl())
                .execute(filePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        Log.e("MyDownloadHeadWork", "onSuccess");
                    }

                    @Override
                    public void onFail(Throwable t) {
                    }

                    @Override
                    public void onProgress(long bytesRead, long contentLength) {

                    }
                });
    }

    /**
     * Performs the same download for an arbitrary user id and URL, using the same per-user path
     * layout, so repeated calls for one id target the same file.
     */
    public static void downLoadHead(long userId, String url) {
        String filePath = FileUtil.getExternalFilesDir() + File.separator + userId + File.separator
                + userId + ".jpg";
        RetrofitUtils.downloadUrl(url)
                .execute(filePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        Log.e("DownloadHeadWork", "onSuccess");
                    }

                    @Override
                    public void onFail(Throwable t) {

                    }

                    @Override
                    public void onProgress(long bytesRead, long contentLength) {

                    }
                });
    }

    /**
     * 用户strava授权成功后，需要将token上传到服务器保存
     *
     * @param bean 授权返回的结果实体类
     */
    public static void uploadStravaAuthToServer(StravaBean bean) {
        // Sends a Strava authorization to the server as platform type 1 and stores a matching
        // local row once the server accepts it; a null bean does nothing.
        if (bean == null) {
            return;
        }
        AuthorRequest request = new AuthorRequest();
        request.setPlatformType(1);
        request.setPullToken(bean.getRefresh_token());
        request.setSession(UserInfoHelper.getInstance().getSession());
        // expires_at is sent as a string unchanged. uploadTpAuthToServer instead computes an
        // absolute time from a relative lifetime.
        request.setTimeOut(String.valueOf(bean.getExpires_at()));
        // The token is the type and the access token joined by one space, so token_type "Bearer"
        // and access_token "abc" give "Bearer abc".
        request.setToken(bean.getToken_type() + " " + bean.getAccess_token());
        request.setRouteStatus(1);
        // The third-party user id is set only when the athlete object is present.
        if (bean.getAthlete() != null) {
            request.setThirdPartyUserId(String.valueOf(bean.getAthlete().getId()));
        }

        // A local row for platform 1 decides the endpoint: no row means addAuthorize, and an
        // existing row means updateAuthorize. In both branches the success handler builds a new
        // AuthorEntity from the request and stores it with addAuthorEntity, while a failure leaves
        // the local table untouched.
        AuthorEntity entity = DbUtils.queryAuthorEntity(UserInfoHelper.getInstance().getUserId(), 1);
        if (entity == null) {
            RetrofitUtils.getApiUrl().addAuthorize(request)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            AuthorEntity entity = new AuthorEntity();
                            entity.setPlatformType(1);
                            entity.setPullToken(request.getPullToken());
                            entity.setTimeOut(request.getTimeOut());
                            entity.setToken(request.getToken());
                            entity.setUserId(UserInfoHelper.getInstance().getUserId());
                            entity.setRoutePermission(1);
                            entity.setThirdPartyUserId(request.getThirdPartyUserId());
                            DbUtils.addAuthorEntity(entity);
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        } else {
            RetrofitUtils.getApiUrl().updateAuthorize(request)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            AuthorEntity entity = new AuthorEntity();
                            entity.setPlatformType(1);
                            entity.setPullToken(request.getPullToken());
                            entity.setTimeOut(request.getTimeOut());
                            entity.setToken(request.getToken());
                            entity.setUserId(UserInfoHelper.getInstance().getUserId());
                            entity.setRoutePermission(1);
                            entity.setThirdPartyUserId(request.getThirdPartyUserId());
                            DbUtils.addAuthorEntity(entity);
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        }
    }


    /**
     * 用户 第三方授权成功后，需要将token上传到服务器保存
     *
     * @param bean 授权返回的结果实体类
     */
    public static void uploadTpAuthToServer(TpBean bean) {
        // Runs the same add-or-update flow as uploadStravaAuthToServer for platform type 4,
        // without a route status or third-party user id.
        if (bean == null) {
            return;
        }
        AuthorRequest request = new AuthorRequest();
        request.setPlatformType(4);
        request.setPullToken(bean.getRefresh_token());
        request.setSession(UserInfoHelper.getInstance().getSession());
        // expires_in is relative, so it is added to the current time in whole seconds. For
        // example, currentTimeMillis 5,000,700 gives 5,000 seconds, and adding an expires_in of
        // 3,600 yields "8600".
        request.setTimeOut(String.valueOf((System.currentTimeMillis() / 1000) + bean.getExpires_in()));
        request.setToken(bean.getToken_type() + " " + bean.getAccess_token());

        AuthorEntity entity = DbUtils.queryAuthorEntity(UserInfoHelper.getInstance().getUserId(), 4);
        if (entity == null) {
            RetrofitUtils.getApiUrl().addAuthorize(request)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            AuthorEntity entity = new AuthorEntity();
                            entity.setPlatformType(request.getPlatformType());
                            entity.setPullToken(request.getPullToken());
                            entity.setTimeOut(request.getTimeOut());
                            entity.setToken(request.getToken());
                            entity.setUserId(UserInfoHelper.getInstance().getUserId());
                            DbUtils.addAuthorEntity(entity);
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        } else {
            RetrofitUtils.getApiUrl().updateAuthorize(request)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            AuthorEntity entity = new AuthorEntity();
                            entity.setPlatformType(request.getPlatformType());
                            entity.setPullToken(request.getPullToken());
                            entity.setTimeOut(request.getTimeOut());
                            entity.setToken(request.getToken());
                            entity.setUserId(UserInfoHelper.getInstance().getUserId());
                            DbUtils.addAuthorEntity(entity);
                        }

                        @Override
                        public void onFailure(int code, int type) {

                        }
                    });
        }
    }

    /**
     * Rebuilds the current user's login binding slots from the server's bound accounts and posts
     * BindChangeEvent.
     */
    public static void getBindInfoList() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getBindInfoList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<BindInfo>>() {
                    @Override
                    public void onSuccess(List<BindInfo> result) {
                        if (result != null && result.size() > 0) {
                            List<BindInfo> list = new ArrayList<>();
                            // Slots are registration types 1 through 9 with 7 skipped, so exactly
                            // eight rows are written, each starting at bindState 0.
                            for (int i = 1; i <= 9; i++) {
                                if (i == 7) {
                                    continue;
                                }
                                BindInfo info = new BindInfo();
                                info.setUserId(UserInfoHelper.getInstance().getUserId());
                                info.setBindState(0);
                                for (int k = 0; k < result.size(); k++) {
                                    // A slot becomes bound when any server entry's regType parses
                                    // to its number, and a non-numeric regType makes parseInt
                                    // throw. Type 1 also stores the entry's login name as the
                                    // phone, and type 2 stores it as the mail. If several entries
                                    // share a type, the last one's ids win.
                                    if (i == Integer.parseInt(result.get(k).getRegType())) {
                                        if (i == 1) {
                                            UserInfoHelper.getInstance().setPhone(result.get(k).getLoginName());
                                        }
                                        if (i == 2) {
                                            UserInfoHelper.getInstance().setMail(result.get(k).getLoginName());
                                        }
                                        info.setOpenId(result.get(k).getOpenId());
                                        info.setUnionId(result.get(k).getUnionId());
                                        info.setBindState(1);
                                    }
                                }
                                info.setRegType(String.valueOf(i));
                                list.add(info);
                            }
                            // Old rows are deleted only after the new list is fully built; an
                            // empty or null reply skips all of this, so the existing bindings
                            // stay.
                            DbUtils.delBindInfoByUserId(UserInfoHelper.getInstance().getUserId());
                            DbUtils.saveBindInfo(list);
                            EventBus.getDefault().post(new BindChangeEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Requests the first page of up to 20 comments for a community post using the current session.
     */
    public static void getCommentData(int communityId) {
        GetCommentRequest request = new GetCommentRequest();
        request.setCommId(communityId);
        request.setPageNum(1);
        request.setPageSize(20);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().commentsList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CommentResponse>() {
                    @Override
                    public void onSuccess(CommentResponse result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Sends the app's current language number, looked up in Constant.languageMap by
     * Constant.cusLanguage, and falls back to 2 when that code has no entry.
     */
    public static void updateLanguage() {
        UpdateLanguageRequest request = new UpdateLanguageRequest();
        LanguageInfo info = Constant.languageMap.get(Constant.cusLanguage);
        request.setLanguage(String.valueOf(info == null ? 2 : info.getNo()));
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateLanguage(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Translates text from sourceLanguage into the app language. "zh_rTW" is sent as "zh-tw", and
     * every other cusLanguage value is passed through unchanged.
     */
    public static void translationText(int commId, String sourceLanguage, String text) {
        TranslationTextRequest request = new TranslationTextRequest();
        request.setText(text);
        request.setSourceLanguage(sourceLanguage);
        if ("zh_rTW".equals(Constant.cusLanguage)) {
            request.setTargetLanguage("zh-tw");
        } else {
            request.setTargetLanguage(Constant.cusLanguage);
        }
        RetrofitUtils.getApiUrl().translationText(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            // The result's toString form is stored under the current user, commId,
                            // the unmapped cusLanguage and the source language, then broadcast in
                            // a TransEvent. A null result does neither.
                            DbUtils.saveTranslation(UserInfoHelper.getInstance().getUserId(), 0, commId
                                    , result.toString(), Constant.cusLanguage, sourceLanguage);
                            TransEvent event = new TransEvent();
                            event.setCommId(commId);
                            event.setTrans(result.toString());
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Fetches pending medal tips and posts one MedalTipEvent per medal, in list order; an empty or
     * null list posts nothing.
     */
    public static void getUserMedalTips() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().userMedalTips(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<MedalInfo>>() {
                    @Override
                    public void onSuccess(List<MedalInfo> result) {
                        if (result != null && result.size() > 0) {
                            for (MedalInfo info : result) {
                                MedalTipEvent event = new MedalTipEvent();
                                event.setMedalInfo(info);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Sets the e-bike device flag from the call's outcome. Any success sets it to true regardless
     * of the body, code 1005 sets it to false, and other failures leave the previous value.
     */
    public static void selectUserDeviceInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectUserDeviceInfo(request)
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.e(TAG, "selectUserDeviceInfo result==");
                        UserInfoHelper.getInstance().setHasBandEBikeDev(true);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        Log.e(TAG, "selectUserDeviceInfo errorCode==" + code);
                        if (code == 1005) {
                            UserInfoHelper.getInstance().setHasBandEBikeDev(false);
                        }
                    }
                });
    }

    /**
     * Applies the same three-way rule as selectUserDeviceInfo to the nav device flag.
     */
    public static void selectUserNaviInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectUserNaviInfo(request)
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.e(TAG, "selectUserDeviceInfo111 result==");
                        UserInfoHelper.getInstance().setHasBandNavDev(true);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        Log.e(TAG, "selectUserDeviceInfo111  errorCode==" + code);
                        if (code == 1005) {
                            UserInfoHelper.getInstance().setHasBandNavDev(false);
                        }
                    }
                });
    }

    /**
     * Sends the medal id with the session to the medal update endpoint.
     */
    public static void updateUserMedalTips(int medalId) {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setId(medalId);
        RetrofitUtils.getApiUrl().updateMedal(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Likes a post. On success it refreshes the medal tips and reloads the post with privacy
     * status "0".
     */
    public static void giveALike(int commId) {
        GiveRequest request = new GiveRequest();
        request.setCommId(commId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().supportGive(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        RxHelper.getUserMedalTips();
                        RxHelper.getCommunityData(commId, "0");
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Removes a like. On success only the post is reloaded, without a medal tip check.
     */
    public static void cancelLike(int commId) {
        GiveRequest request = new GiveRequest();
        request.setCommId(commId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().cancelGive(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        RxHelper.getCommunityData(commId, "0");
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Follows a user and, on success, posts a FollowEvent with state 1 for that user id.
     */
    public static void followUser(long userId) {

        FollowRequest request = new FollowRequest();
        request.setBeUserId(userId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().followUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        FollowEvent event = new FollowEvent();
                        event.setUserId(userId);
                        event.setState(1);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Unfollows a user and posts a FollowEvent with state 0 on success; a failed request posts
     * nothing, so listeners keep the old state.
     */
    public static void unFollowUser(long userId) {

        FollowRequest request = new FollowRequest();
        request.setBeUserId(userId);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().cancelFollowUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        FollowEvent event = new FollowEvent();
                        event.setUserId(userId);
                        event.setState(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Toggles a post's privacy: an empty or "1" status sends "0", and any other value sends "1".
     * For example, status "0" sends "1", and a null status sends "0".
     */
    public static void modifyPrivacyState(int communityId, String status) {
        ModifyCommunityRequest request = new ModifyCommunityRequest();
        request.setCommunityId(communityId);
        if (TextUtils.isEmpty(status) || "1".equals(status)) {
            request.setPrivacyStatus("0");
        } else {
            request.setPrivacyStatus("1");
        }
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateCommunity(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The same test picks the event state, so the posted SetPrivacyEvent state
                        // matches the privacy status that was sent.
                        if (TextUtils.isEmpty(status) || "1".equals(status)) {

                            SetPrivacyEvent event = new SetPrivacyEvent();
                            event.setCommId(communityId);
                            event.setState(0);
                            EventBus.getDefault().post(event);
                        } else {
                            SetPrivacyEvent event = new SetPrivacyEvent();
                            event.setCommId(communityId);
                            event.setState(1);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Fetches banner pictures for the function code funct, with edition "1" when
     * Constant.isChinese is set and "2" otherwise. It then deletes banner.txt and saves the new
     * list as JSON.
     */
    public static void getPicList(int funct) {
        PictureRequest request = new PictureRequest();
        if (Constant.isChinese) {
            request.setEdition("1");
        } else {
            request.setEdition("2");
        }
        request.setFunct(String.valueOf(funct));
        RetrofitUtils.getApiUrl().getPicture(request)
                .subscribe(new MyObserver<List<AdPictureInfo>>() {
                    @Override
                    public void onSuccess(List<AdPictureInfo> result) {
                        FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "banner.txt");
                        DbUtils.saveBannerInfo(GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Caches the full device language list as JSON after deleting e1_lan.txt; the overload that
     * takes numbers reads this cache back.
     */
    public static void getEBikeLanguage() {
        RetrofitUtils.getApiUrl().getEBikeLanguage()
                .subscribe(new MyObserver<List<EBikeLanguageResponse>>() {
                    @Override
                    public void onSuccess(List<EBikeLanguageResponse> result) {
                        FileUtil.deleteFile(FileUtil.getExternalFilesDir() + File.separator + "e1_lan.txt");
                        DbUtils.saveE1Lan(GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    //根据语言码获取语言
    public static void getEBikeLanguage(List<Integer> numList) {
        // A null or empty list returns at once, so the view model lists keep their previous
        // contents.
        if (numList == null || numList.size() == 0) {
            return;
        }

        // Reads the cached JSON written by getEBikeLanguage(); if parsing yields null, the view
        // model lists are not touched.
        List<EBikeLanguageResponse> list = (List<EBikeLanguageResponse>) GsonUtils.json2Bean(DbUtils.getDefaultLocalData().getE1_lan(), new TypeToken<List<EBikeLanguageResponse>>() {
        }.getType());
        if (list != null) {
            // Both lists are cleared together and filled in step, so index i of the name list
            // matches index i of the number list.
            ViewModelHelper.getInstance().getDeviceViewModel().languageNameList.clear();
            ViewModelHelper.getInstance().getDeviceViewModel().languageNumList.clear();
            // Output order follows numList, and numbers with no cached entry are skipped. For
            // example, numList [3, 1] with cached languages 1 and 2 leaves one name and the number
            // "1". The lists are filled on the caller's thread.
            for (int number : numList) {
                EBikeLanguageResponse languageResponse = null;
                for (EBikeLanguageResponse response : list) {
                    if (number == response.getLanguageNum()) {
                        languageResponse = response;
                        break;
                    }
                }
                if (languageResponse != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().languageNameList.add(languageResponse.getLanguage());
                    ViewModelHelper.getInstance().getDeviceViewModel().languageNumList.add(String.valueOf(languageResponse.getLanguageNum()));
                }
            }

        }
    }

    /**
     * Stores the same serialized list under two keys, "10402" and "10412", so both keys read
     * identical page settings.
     */
    public static void getL2PageInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectLtData(request)
                .subscribe(new MyObserver<List<L2PageItemResponse>>() {
                    @Override
                    public void onSuccess(List<L2PageItemResponse> result) {
                        DbUtils.savePageSetting("10402", GsonUtils.beanToJson(result));
                        DbUtils.savePageSetting("10412", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Requests page settings by product number, without a session, and saves them under that same
     * number as the key. getL3PageInfo, getS1PageInfo, getM22PageInfo and getG1PageInfo repeat
     * this with their own numbers.
     */
    public static void getL4PageInfo() {
        GetLDevicePageInfoRequest request = new GetLDevicePageInfoRequest();
        request.setProductNo(Integer.parseInt("10414"));
        RetrofitUtils.getApiUrl().getAboveL2PageInfo(request)
                .subscribe(new MyObserver<List<LDevicePageItemResponse>>() {
                    @Override
                    public void onSuccess(List<LDevicePageItemResponse> result) {
                        DbUtils.savePageSetting("10414", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    public static void getL3PageInfo() {
        GetLDevicePageInfoRequest request = new GetLDevicePageInfoRequest();
        request.setProductNo(Integer.parseInt("10403"));
        RetrofitUtils.getApiUrl().getAboveL2PageInfo(request)
                .subscribe(new MyObserver<List<LDevicePageItemResponse>>() {
                    @Override
                    public void onSuccess(List<LDevicePageItemResponse> result) {
                        DbUtils.savePageSetting("10403", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    public static void getS1PageInfo() {
        GetLDevicePageInfoRequest request = new GetLDevicePageInfoRequest();
        request.setProductNo(Integer.parseInt("10405"));
        RetrofitUtils.getApiUrl().getAboveL2PageInfo(request)
                .subscribe(new MyObserver<List<LDevicePageItemResponse>>() {
                    @Override
                    public void onSuccess(List<LDevicePageItemResponse> result) {
                        DbUtils.savePageSetting("10405", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    public static void getM22PageInfo() {
        GetLDevicePageInfoRequest request = new GetLDevicePageInfoRequest();
        request.setProductNo(Integer.parseInt("20101"));
        RetrofitUtils.getApiUrl().getAboveL2PageInfo(request)
                .subscribe(new MyObserver<List<LDevicePageItemResponse>>() {
                    @Override
                    public void onSuccess(List<LDevicePageItemResponse> result) {
                        DbUtils.savePageSetting("20101", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Uses a session-based endpoint with the L2PageItemResponse item type and saves under "10406".
     */
    public static void getS2PageInfo() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectEliteStData(request)
                .subscribe(new MyObserver<List<L2PageItemResponse>>() {
                    @Override
                    public void onSuccess(List<L2PageItemResponse> result) {
                        DbUtils.savePageSetting("10406", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    public static void getG1PageInfo() {
        GetLDevicePageInfoRequest request = new GetLDevicePageInfoRequest();
        request.setProductNo(Integer.parseInt("10501"));
        RetrofitUtils.getApiUrl().getAboveL2PageInfo(request)
                .subscribe(new MyObserver<List<LDevicePageItemResponse>>() {
                    @Override
                    public void onSuccess(List<LDevicePageItemResponse> result) {
                        DbUtils.savePageSetting("10501", GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Fetches the notice count and posts it in a NotifyEvent; a null reply posts nothing.
     */
    public static void getNoticeCount() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectNoticeCount(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<NoticeCountResponse>() {
                    @Override
                    public void onSuccess(NoticeCountResponse result) {
                        if (result != null) {
                            NotifyEvent event = new NotifyEvent();
                            event.setCount(result.getCount());
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Deletes one comment. On success it posts a CommentEvent of type 1 carrying the post id and
     * comment id, then reloads the post with privacy status "0".
     */
    public static void delComment(int commId, int id) {
        DelCommentRequest request = new DelCommentRequest();
        request.setCommId(commId);
        request.setId(id);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().deleteCommentskeyId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        CommentEvent event = new CommentEvent();
                        event.setCommId(commId);
                        event.setType(1);
                        event.setCommentId(request.getId());
                        EventBus.getDefault().post(event);
                        getCommunityData(commId, "0");
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Sends a topic id with the session to the topic update endpoint.
     */
    public static void updateTopic(int id) {
        UpdateTopicRequest request = new UpdateTopicRequest();
        request.setId(id);
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().updateTopic(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Replaces the point type table with the server's grouped list of route points; a null or
     * empty reply leaves the table intact.
     */
    public static void selectSysRoutePoints() {
        SessionRequest request = new SessionRequest();
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().selectSysRoutePoints(request)
                .subscribe(new MyObserver<List<PointTypeNode>>() {
                    @Override
                    public void onSuccess(List<PointTypeNode> result) {
                        if (result != null && result.size() > 0) {
                            DbUtils.clearPointType();
                            for (PointTypeNode node : result) {
                                String superClass = node.getPointsName();
                                List<PointTypeEntity> typeEntities = node.getPointsList();
                                if (typeEntities != null) {
                                    for (PointTypeEntity entity : typeEntities) {
                                        // Each child entity is tagged with its group's name as
                                        // superClass before saving, which flattens the two-level
                                        // tree into one table. Groups with a null child list are
                                        // skipped.
                                        entity.setSuperClass(superClass);
                                    }
                                    DbUtils.savePointType(typeEntities);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Caches the device video list as JSON; the request carries no session.
     */
    public static void getDeviceInfoVideo() {
        GetDevVideoRequest request = new GetDevVideoRequest();
        RetrofitUtils.getApiUrl().getDeviceInfoVideo(request)
                .subscribe(new MyObserver<List<DevVideoInfo>>() {
                    @Override
                    public void onSuccess(List<DevVideoInfo> result) {
                        DbUtils.saveDeviceVideo(GsonUtils.beanToJson(result));
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Fetches the user's ranking with data, location and time types all set to 1, and posts a
     * GetMyRankEvent carrying display strings.
     */
    public static void getMyRank() {
        RankingRequest request = new RankingRequest();
        request.setDataType(1);
        request.setLocatType(1);
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setTimeType(1);
        RetrofitUtils.getApiUrl().queryMyRanking(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MyRankResponse>() {
                    @Override
                    public void onSuccess(MyRankResponse result) {
                        if (result != null) {
                            GetMyRankEvent event = new GetMyRankEvent();
                            // A rank or distance of 0 is shown as "--" rather than as a number.
                            if (result.getUserRanking() == 0) {
                                event.setRank("--");
                            } else {
                                event.setRank(String.valueOf(result.getUserRanking()));
                            }
                            if (result.getDistance() == 0) {
                                event.setOdo("--");
                            } else {
                                // Non-zero distances are formatted by rankDistanceSetting, and the
                                // value and unit are joined without a space, so value "12.5" and
                                // unit "km" give "12.5km".
                                UnitBean unitBean = UnitConversionUtil.rankDistanceSetting(result.getDistance());
                                event.setOdo(unitBean.getValue() + unitBean.getUnit());
                            }
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Handles a second satellite-data path: the server returns the data as a bracketed,
     * comma-separated list of byte values, which is converted and sent to the device. A null
     * entity falls back to queryAllFileInfo.
     */
    public static void getGnssInfo(DeviceInformationEntity entity) {
        if (entity == null) {
            DeviceController.getInstance().queryAllFileInfo();
            return;
        }
        GetGnssInfoRequest request = new GetGnssInfoRequest();
        request.seteModel(entity.getProductNo());
        // Unlike getBkGnss, the position is sent as full-precision strings. The cached GNSS info
        // must be present, because it is read here outside any try block.
        request.setLat(String.valueOf(DeviceController.getInstance().getGnssInfo().lat));
        request.setLon(String.valueOf(DeviceController.getInstance().getGnssInfo().lng));
        request.setMac(entity.getMacAddress());
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneModel(Build.MODEL);
        request.setPhoneType("1");
        request.setSerialNum(entity.getSerialNum());
        request.setSoftware(entity.getVersion());
        request.setSession(UserInfoHelper.getInstance().getSession());
        RetrofitUtils.getApiUrl().getGnssInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<GnssResponse>() {
                    @Override
                    public void onSuccess(GnssResponse result) {
                        try {
                            if (result == null) {
                                DeviceController.getInstance().queryAllFileInfo();
                                return;
                            }

                            // Only a device for which isL2Device, isL3Device, isL2PlusDevice or
                            // isS2Device is true takes the data. For any other type, the result is
                            // discarded and the file list is queried again.
                            if (!DeviceController.getInstance().isL2Device() && !DeviceController.getInstance().isL3Device() && !DeviceController.getInstance().isL2PlusDevice()
                                    && !DeviceController.getInstance().isS2Device()) {
                                DeviceController.getInstance().queryAllFileInfo();
                                return;
                            }

                            // removeBrackets strips the list brackets, and each part must parse as
                            // a signed byte from -128 to 127. "[1, -2, 127]" becomes {1, -2, 127},
                            // while a part such as 200 throws NumberFormatException into the
                            // catch, which queries the file list.
                            String ephemerid = result.getAgnss();
                            ephemerid = AppUtils.removeBrackets(ephemerid);
                            List<Byte> byteList = new ArrayList<>();
                            String str[] = ephemerid.split(",");
                            for (String st : str) {
                                byteList.add(Byte.parseByte(st.trim()));
                            }
                            byte[] data = AppUtils.listTobyteArr(byteList);
                            // The file name embeds the GNSS timestamp in whole seconds, so a
                            // curTimeStamp of 1234567 ms gives statelliteInfo_1234.bin. As in
                            // getBkGnss, the file is sent with type 5 only when getDeviceStatus()
                            // returns 2.
                            String fileName = "statelliteInfo_" + (int) (DeviceController.getInstance().getGnssInfo().curTimeStamp / 1000) + ".bin";
                            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                                DeviceController.getInstance().startSendGpxToDevice();
                                DeviceController.getInstance().sendFileToDevice(5, fileName, data);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            DeviceController.getInstance().queryAllFileInfo();
                        }


                    }

                    @Override
                    public void onFailure(int code, int type) {
                        DeviceController.getInstance().queryAllFileInfo();
                    }
                });
    }

    /**
     * 在io线程订阅、主线程观察，并在io线程取消订阅；Activity销毁时结束
     */
    public static <T> ObservableTransformer<T, T> observableToMain(RxAppCompatActivity activity) {
        // The lifecycle binding is applied after observeOn. bindUntilEvent ends the stream with
        // takeUntil, so a request still running when the activity reaches DESTROY completes
        // instead of delivering its result.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> observableToMain(RxFragment fragment) {
        // Fragment variant with the same scheduler setup, but the chain ends at DESTROY_VIEW. A
        // result therefore cannot reach a fragment view that has been torn down, even if the
        // fragment itself lives on.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .unsubscribeOn(Schedulers.io());
    }


    public static <T> ObservableTransformer<T, T> observableToMain() {
        // Unbound variant used by the calls in this class: only the threading is set, so a request
        // keeps running and its callbacks still fire after the screen that started it is gone.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Keeps Constant.strava_client_secret current: a non-empty key from the server is set in
     * memory and cached in SPUtils under "Key_strava_cer". An empty or missing key leaves both
     * unchanged.
     */
    public static void getStravaSecretkey() {
        //获取失败时使用本地缓存的key
        RetrofitUtils.getApiUrl().selectStravaSecretkey()
                .subscribe(new MyObserver<StravaResponse>() {
                    @Override
                    public void onSuccess(StravaResponse result) {
                        if (result != null && !TextUtils.isEmpty(result.getSecretkey())) {
                            Constant.strava_client_secret = result.getSecretkey();
                            SPUtils.putStr("Key_strava_cer", result.getSecretkey());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // On failure, the cached value is used only when it is non-empty; with no
                        // cache, the in-memory secret keeps whatever value it had.
                        String key = SPUtils.geStr("Key_strava_cer", "");
                        if (!TextUtils.isEmpty(key)) {
                            Constant.strava_client_secret = key;
                        }
                    }
                });
    }

    /**
     * Sends the installed version name with area type "2" for Google Play builds and "1"
     * otherwise, and client type "1". The reply is posted in an AppUpdateEvent, even when it is
     * null.
     */
    public static void getAppVersion() {
        AppUpdateRequest request = new AppUpdateRequest();
        if (Constant.isGooglePlay) {
            request.setAreaType("2");
        } else {
            request.setAreaType("1");
        }
        request.setClientType("1");
        request.setClientVersion(AppUtils.getVersionName(MyApplication.getInstance()));
        RetrofitUtils.getApiUrl().appUpdate(request)
                .subscribe(new MyObserver<AppUpdateResponse>() {
                    @Override
                    public void onSuccess(AppUpdateResponse result) {
                        AppUpdateEvent event = new AppUpdateEvent();
                        event.setResult(result);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }


    /**
     * Stores the map status as a boolean: amapStatus 0 saves true, any other value saves false,
     * and a null reply stores nothing.
     */
    public static void getAMapSate() {
        RetrofitUtils.getApiUrl().getAmapStatus()
                .subscribe(new MyObserver<AMapStateResponse>() {
                    @Override
                    public void onSuccess(AMapStateResponse result) {
                        if (result != null) {
                            if (result.getAmapStatus() == 0) {
                                DbUtils.saveAmapState(true);
                            } else {
                                DbUtils.saveAmapState(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                    }
                });
    }

}
