/*
 * Builds one-time WorkManager requests for the app's background workers and fills each request's
 * input Data with the keys that worker reads. Every call goes through enqueue, which uses the
 * application instance, so no caller needs an activity. deviceData supplies the mac, user id and
 * session triple shared by most device and upload jobs.
 */
package com.belrerio.mema.utils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.work.AddActivationEBikeWork;
import com.belrerio.mema.work.AddDeviceInfoWork;
import com.belrerio.mema.work.AddEbikeInfoWork;
import com.belrerio.mema.work.CheckUpgradeWork;
import com.belrerio.mema.work.DownloadLedWork;
import com.belrerio.mema.work.FileDecodeWork;
import com.belrerio.mema.work.GoogleFitWork;
import com.belrerio.mema.work.InsertUpgradeWork;
import com.belrerio.mema.work.LedSyncWork;
import com.belrerio.mema.work.StravaSecretKeyWork;
import com.belrerio.mema.work.SyncKomWork;
import com.belrerio.mema.work.SyncMotionWorker;
import com.belrerio.mema.work.SyncStravaWork;
import com.belrerio.mema.work.SyncTpWork;
import com.belrerio.mema.work.UpdateAuthWork;
import com.belrerio.mema.work.UpdateDbWork;
import com.belrerio.mema.work.UpdateGradeWork;
import com.belrerio.mema.work.UpdateLocalRecordWork;
import com.belrerio.mema.work.UpdateRouteStatisticWork;
import com.belrerio.mema.work.UploadBleLogWork;
import com.belrerio.mema.work.UploadDeviceLogWork;
import com.belrerio.mema.work.UploadNewsWork;

import java.util.List;

/**
 * Enqueues the background workers of work/. The input keys are the ones each worker reads.
 */
public class WorkUtils {

    /**
     * These keys are shared by deviceData and thirdFileWork; USER_ID is also the key GoogleFitWork
     * gets.
     */
    private static final String SESSION = "session_flag";
    private static final String MAC = "DEVICE_MAC";
    private static final String USER_ID = "data_user_id";

    /**
     * The request has no constraints and no unique name, so calling a method twice schedules two
     * independent runs.
     */
    private static void enqueue(Class<? extends ListenableWorker> worker, Data data) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(data).build();
        WorkManager.getInstance(MyApplication.getInstance()).enqueue(request);
    }

    /**
     * Each device job reads the same three keys, whatever order its public method takes the
     * arguments in.
     */
    private static Data deviceData(String mac, long userId, String session) {
        return new Data.Builder().putString(MAC, mac).putLong(USER_ID, userId).putString(SESSION, session).build();
    }

    public static void addActivationWork(String mac, long userId, String session) {
        enqueue(AddActivationEBikeWork.class, deviceData(mac, userId, session));
    }

    public static void addDeviceInfoWork(String mac, long userId, String session) {
        enqueue(AddDeviceInfoWork.class, deviceData(mac, userId, session));
    }

    /**
     * 上传当前设备的产品信息
     */
    public static void uploadProduct() {
        // Mac, user id and session are read when this runs, so the job works on the device and
        // user that are current at enqueue time.
        enqueue(AddEbikeInfoWork.class, deviceData(DeviceController.getInstance().getMac(),
                UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession()));
    }

    public static void checkUpgradeWork(String mac, long userId, String session) {
        enqueue(CheckUpgradeWork.class, deviceData(mac, userId, session));
    }

    public static void insertUpgradeWork(String mac, long userId, String session) {
        enqueue(InsertUpgradeWork.class, deviceData(mac, userId, session));
    }

    /**
     * The parameters come in a different order than checkUpgradeWork's, but deviceData still puts
     * them under the same keys.
     */
    public static void updateGradeWork(String mac, String session, long userId) {
        enqueue(UpdateGradeWork.class, deviceData(mac, userId, session));
    }

    public static void uploadBleLogWork(long userId, String session, String mac) {
        enqueue(UploadBleLogWork.class, deviceData(mac, userId, session));
    }

    public static void uploadDeviceLogWork(long userId, String session, String mac) {
        enqueue(UploadDeviceLogWork.class, deviceData(mac, userId, session));
    }

    /**
     * Only the mac is passed; there is no user id or session.
     */
    public static void syncLedWork(String mac) {
        enqueue(LedSyncWork.class, new Data.Builder().putString(MAC, mac).build());
    }

    public static void downLoadLedWork(String fileUrl, String filePath) {
        // The key spellings, including the mixed-case "FILE_Path", are the ones this worker
        // receives and must stay exactly as written.
        enqueue(DownloadLedWork.class, new Data.Builder().putString("FILE_URL", fileUrl).putString("FILE_Path", filePath).build());
    }

    public static void fitDecode(String fitName, String fitPath, int sportType, String productNo, int dataSource, long userId) {
        // The user id goes under "userId" here, not under USER_ID, so this worker gets a different
        // key than the device jobs do.
        enqueue(FileDecodeWork.class, new Data.Builder()
                .putString("fitName", fitName)
                .putString("fitPath", fitPath)
                .putInt("sportType", sportType)
                .putString("productNo", productNo)
                .putInt("dataSource", dataSource)
                .putLong("userId", userId)
                .build());
    }

    public static void updateLocalRecordWork(String fitNumber, long userId, long serverId) {
        enqueue(UpdateLocalRecordWork.class, new Data.Builder()
                .putString("data_fit_number", fitNumber)
                .putLong("userId", userId)
                .putLong("Server_Id", serverId)
                .build());
    }

    public static void updateRouteStatistic(int dataType, int routeId) {
        enqueue(UpdateRouteStatisticWork.class, new Data.Builder().putInt("dataTypes", dataType).putInt("routeId", routeId).build());
    }

    public static void uploadAuthWork(int platformType) {
        enqueue(UpdateAuthWork.class, new Data.Builder().putInt("platform_type", platformType).build());
    }

    public static void getStravaSecretWork() {
        enqueue(StravaSecretKeyWork.class, Data.EMPTY);
    }

    public static void updateDbWork() {
        enqueue(UpdateDbWork.class, Data.EMPTY);
    }

    /**
     * 上传本地未上传的运动记录
     */
    public static void syncMotionWorker() {
        enqueue(SyncMotionWorker.class, Data.EMPTY);
    }

    public static void syncRecord() {
        // A second name for syncMotionWorker; both enqueue the same worker.
        syncMotionWorker();
    }

    /**
     * Third-party sync: Strava, Komoot and TrainingPeaks each take the rides waiting for them from
     * the database, so they get no input; Google Fit reads this FIT file, with the id (the session's
     * identifier) and ride type of its local row (a merged ride has none: id 0, outdoor cycling).
     */
    public static void thirdFileWork(String fitNumber, String filePath) {
        // These are separate requests with no chain between them, so the four workers may run in
        // any order, including in parallel.
        enqueue(SyncStravaWork.class, Data.EMPTY);
        enqueue(SyncKomWork.class, Data.EMPTY);
        enqueue(SyncTpWork.class, Data.EMPTY);
        // This query runs on the caller's thread, before the Google Fit request is built, and only
        // the first matching row counts.
        List<MotionInfoEntity> rides = DbUtils.getMotionByFitNumber(fitNumber);
        // The user id is the one signed in at call time, not one passed by the caller. getId() is
        // a Long narrowed to int.
        enqueue(GoogleFitWork.class, new Data.Builder().putLong(USER_ID, UserInfoHelper.getInstance().getUserId())
                .putString("data_file_path", filePath).putInt("motionId", rides.isEmpty() ? 0 : rides.get(0).getId().intValue())
                .putInt("motion_type", rides.isEmpty() ? 0 : rides.get(0).getMotionType()).build());
    }

    /**
     * Posts saved for a background upload wait in the local news table; UploadNewsWork uploads
     * them.
     */
    public static void uploadNewsWork() {
        enqueue(UploadNewsWork.class, Data.EMPTY);
    }
}
