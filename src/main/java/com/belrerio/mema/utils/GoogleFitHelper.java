/*
 * Turns one recorded bike ride, held in mMotionDetailsResponse, into a Google Fit biking session
 * and writes its samples to it. A caller sets the public fields and the callback, then calls
 * upload(). upload checks sign-in and permissions and starts a background task running googleWork.
 * googleWork computes the session window, builds the shared Session and asks Fit for a session
 * with the same name in that window. Only when none is found, uploadData posts speed, calories,
 * heart-rate, location and distance data sets, each through insertData. The add methods read
 * startTime, endTime, session and SAMPLE_SESSION_NAME, which googleWork sets, so they must run
 * after it.
 */
package com.belrerio.mema.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitHelper {
    /**
     * Resolved in googleWork from the motion-type resource string. It serves as the session name,
     * the filter for the duplicate check and the prefix of every stream name.
     */
    private String SAMPLE_SESSION_NAME = "";

    /**
     * Epoch milliseconds. Set by googleWork and used to bound every data point; endTime is
     * startTime plus the ride's total time.
     */
    private long startTime;
    private long endTime;
    /**
     * Assigned in upload and reused by later Fit calls to pick the account extension, so upload
     * must run before any of them.
     */
    private FitnessOptions fitnessOptions;
    /**
     * Built once per googleWork run and attached to every insert request, so each insert names the
     * same session.
     */
    private Session session;
    private MotionCyclingResponseVoBean motionCyclingResponseVo;
    private CallBack callBack;

    /**
     * Inputs the caller fills before upload(): the ride data, an optional description, the session
     * identifier and the type that selects the session name.
     */
    public MotionDetailsResponse mMotionDetailsResponse;
    public String motionName;
    public long motionId;
    public int motionType;

    /**
     * The Fit permissions an upload needs; AuthorizeActivity asks the Google account for the same.
     */
    public static FitnessOptions getFitnessOptions() {
        // Every listed type is asked for write access. Activity segment and speed also get read
        // access, and the speed read matches the one in googleWork's duplicate check.
        return
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.AGGREGATE_SPEED_SUMMARY, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.AGGREGATE_POWER_SUMMARY, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_LOCATION_SAMPLE, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_SPEED, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_CYCLING_PEDALING_CADENCE, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_POWER_SAMPLE, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_SPEED, FitnessOptions.ACCESS_READ).build();
    }

    /**
     * Returns without a callback when no account is signed in or the account lacks any of the
     * requested permissions; both cases only log.
     */
    public void upload() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MyApplication.getInstance());
        fitnessOptions = getFitnessOptions();
        if (account != null) {
            // hasPermissions checks the account against every type in getFitnessOptions, so adding
            // a type there makes older grants fail this check until the user authorizes again.
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                Log.e("Google Fit", "授权失败");
            } else {
                try {
                    // The Fit work and the date parsing run in the IO step; the UI step has
                    // nothing to do here.
                    RxScheduler.doTask(new Task<Void>() {
                        @Override
                        public void doOnIOThread() {
                            googleWork();
                        }

                        @Override
                        public void doOnUIThread(Void aVoid) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Log.e("Google Fit", "account==null");
        }
    }

    /**
     * Derives the session window from the ride summary, then checks Fit for an existing session
     * before writing anything. This keeps repeated uploads of one ride from duplicating data.
     */
    private void googleWork() {
        motionCyclingResponseVo = mMotionDetailsResponse.getMotionCyclingResponseVo();
        SAMPLE_SESSION_NAME = MyApplication.getInstance().getResources().getString(AppUtils.getMotionTypeName(motionType));
        // A timeType of "0" formats the activity date with timeToString and pattern 1; any other
        // value uses zeroTimeToString and pattern 2. Either way the text is parsed back to
        // milliseconds, and a parse failure is rethrown unchecked.
        if ("0".equals(motionCyclingResponseVo.getTimeType())) {
            String s = AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_1);
            try {
                startTime = DateUtils.stringToLong(s, Config.TIME_PATTERN_1);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        } else {
            String s = AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_2);
            try {
                startTime = DateUtils.stringToLong(s, Config.TIME_PATTERN_2);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        // Total time counts seconds, e.g. 3600 gives endTime = startTime + 3,600,000 ms.
        endTime = startTime + motionCyclingResponseVo.getTotalTime() * 1000L;
        // A zero or negative total time stops here with only a log line, so the callback is never
        // called for such rides.
        if (endTime <= startTime) {
            Log.e("Google Fit", "endTime<= startTime");
            return;
        }
        Log.e("Google Fit", "startTime==" + startTime);
        Log.e("Google Fit", "endTime==" + endTime);
        // The description falls back to the session name when motionName is empty; the identifier
        // is the motion id as text.
        session = new Session.Builder()
                .setName(SAMPLE_SESSION_NAME)
                .setDescription(TextUtils.isEmpty(motionName) ? SAMPLE_SESSION_NAME : motionName)
                .setIdentifier(String.valueOf(motionId))
                .setActivity(FitnessActivities.BIKING)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();
        // Looks for sessions with this name that fall in the ride's window. Any match counts as
        // the ride already being in Fit.
        SessionReadRequest readRequest = new SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_SPEED)
                .setSessionName(SAMPLE_SESSION_NAME).build();

        // Task listeners registered without an executor run on the main thread, which is why
        // uploadData schedules its own background task.
        Fitness.getSessionsClient(MyApplication.getInstance(), GoogleSignIn.getAccountForExtension(MyApplication.getInstance(), fitnessOptions))
                .readSession(readRequest)
                .addOnSuccessListener(response -> {
                    List<Session> sessions = response.getSessions();
                    Log.e("Google Fit", "sessions==" + sessions.size());
                    // A matching session counts as success, and nothing is written again.
                    if (sessions.size() > 0) {
                        Log.e("Google Fit", "会话已存在");
                        if (null != callBack) {
                            callBack.onSuccess();
                        }
                    } else {
                        // Only reached when no session matched. This is the single path that
                        // writes data.
                        uploadData();
                    }
                })
                .addOnFailureListener(e -> {
                    // A failed read is the only case reported through onFail.
                    Log.e("Google Fit", "Failed to read session", e);
                    if (null != callBack) {
                        callBack.onFail();
                    }
                });
    }

    /**
     * Writes the data sets in a fixed order on a background task. An exception thrown by one add
     * method is caught once, so the methods after it in the order are skipped.
     */
    private void uploadData() {
        RxScheduler.doTask(new Task<Void>() {
            // Insert outcomes only reach the log, so this success call is not tied to Fit
            // accepting the data.
            @Override
            public void doOnUIThread(Void aVoid) {
                if (null != callBack) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void doOnIOThread() {
                // Each add method re-inserts the shared session with its own data set, so calories
                // and the other sets still reach Fit when there are no speed samples.
                try {
                    addSpeedDataSet();
                    addCarDataSet();
                    addHrmDataSet();
                    addPointDataSet();
                    addDistanceDataSet();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one session insert carrying at most one data set. Each call pauses first, so a ride
     * split into many packets is sent as spaced requests.
     */
    private void insertData(String dataType, DataSet dataSet) {
        try {
            // Blocks the calling thread, the background task's thread, for 200 ms before each
            // request.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The builder always carries the shared session, so googleWork must have built it before
        // any add method runs.
        SessionInsertRequest.Builder builder = new SessionInsertRequest.Builder().setSession(session);
        // An empty set is left out rather than sent, so the request then carries only the session.
        if (!dataSet.isEmpty()) {
            Log.e("Google Fit", dataType + "==" + dataSet.getDataPoints().size());
            builder.addDataSet(dataSet);
        }
        // The result is asynchronous and only logged; failures are not retried or passed to the
        // callback.
        Fitness.getSessionsClient(MyApplication.getInstance(), GoogleSignIn.getAccountForExtension(MyApplication.getInstance(), fitnessOptions))
                .insertSession(builder.build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.e("Google Fit", "Session insert was successful!  " + dataType);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Google Fit", "There was a problem inserting the session " + e.toString());
                    }
                });
    }

    /**
     * Writes distance deltas between consecutive samples. When the per-sample data yields no
     * usable deltas, it writes the ride's total distance as one point over the whole window.
     */
    private void addDistanceDataSet() {
        DataSource dataSource_s = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance())
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setStreamName(SAMPLE_SESSION_NAME + "-DISTANCE")
                .setType(DataSource.TYPE_RAW)
                .build();
        // Each entry is [time, speed] or [time, speed, distance]. Samples past the end of the
        // speed list are dropped, and the distance is added only when that index exists.
        List<List<Long>> dataList = new ArrayList<>();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (null != cyclingRecordResponseVo) {
            List<Long> timeVo = cyclingRecordResponseVo.getTimeVos();
            List<Integer> speedVos = cyclingRecordResponseVo.getSpeedVos();
            List<Long> distanceVos = cyclingRecordResponseVo.getDistanceVos();
            if (null != timeVo) {
                for (int i = 0; i < timeVo.size(); i++) {
                    if (null != speedVos && i < speedVos.size()) {
                        List<Long> list = new ArrayList<>();
                        list.add(timeVo.get(i));
                        list.add(Long.valueOf(speedVos.get(i)));
                        if (null != distanceVos && i < distanceVos.size()) {
                            list.add(distanceVos.get(i));
                        }
                        dataList.add(list);
                    }
                }
            }
        }
        List<DataPoint> dataPointList = new ArrayList<>();
        // Needs more than two samples and a distance on the first, because that first distance is
        // the baseline for every delta.
        if (dataList.size() > 2 && dataList.get(0).size() >= 3) {
            long lastMillis = dataList.get(0).get(0);
            long lastStartTime = startTime;
            // The baseline starts at the first sample's distance and at startTime, and it moves
            // only when a point is accepted.
            float lastDistance = dataList.get(0).size() > 2 ? dataList.get(0).get(2) : 0;
            for (int i = 1; i < dataList.size(); i++) {
                List<Long> data = dataList.get(i);
                long dataMillis = data.get(0);
                // Time values are taken as seconds from the first sample, e.g. first 100 and
                // current 130 give startTime + 30,000 ms.
                long speedTime = startTime + ((dataMillis - lastMillis) * 1000);
                if (speedTime >= startTime && speedTime <= endTime && lastStartTime <= speedTime) {
                    // A sample without a distance is skipped without moving the baseline, so the
                    // next accepted point spans the gap.
                    if (data.size() <= 2) {
                        continue;
                    }
                    // A zero interval is skipped so the speed division below never divides by
                    // zero.
                    long millis = speedTime - lastStartTime;
                    if (millis == 0) {
                        continue;
                    }
                    float distance = data.get(2) - lastDistance;
                    // Distance per second over the interval, e.g. 1000 then 1080 ten seconds later
                    // gives 80 / 10 = 8. Values below 0 or above 100 are rejected, and the next
                    // point spans the gap.
                    double speed = (distance) / (millis / 1000f);
                    // skip segments with an implausible speed
                    if (speed < 0 || speed > 100) {
                        Log.e("Google Fit", "speed==" + speed);
                        continue;
                    }
                    DataPoint dataPoint = DataPoint.builder(dataSource_s)
                            .setField(Field.FIELD_DISTANCE, distance)
                            .setTimeInterval(lastStartTime, speedTime, TimeUnit.MILLISECONDS)
                            .build();
                    dataPointList.add(dataPoint);
                    // The baseline advances only here, so each accepted point starts where the
                    // previous one ended and the intervals never overlap.
                    lastStartTime = speedTime;
                    lastDistance = data.get(2);
                }
            }
        }
        if (dataPointList.size() > 0) {
            // Points are split by AppUtils.partitions using packetLimit, and each chunk goes in
            // its own insert request.
            for (List<DataPoint> points : AppUtils.partitions(dataPointList, packetLimit)) {
                DataSet.Builder builder = DataSet.builder(dataSource_s);
                builder.addAll(points);
                insertData("DISTANCE", builder.build());
            }
        } else {
            Log.e("Google Fit", "dataPointList==" + 0);
            // The fallback reads the summary's distance and casts it to float for the single
            // point.
            double distance = mMotionDetailsResponse.getMotionCyclingResponseVo().getDistance();
            DataPoint distancePoint = DataPoint.builder(dataSource_s)
                    .setField(Field.FIELD_DISTANCE, (float) distance)
                    .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();
            DataSet.Builder builder = DataSet.builder(dataSource_s);
            builder.add(distancePoint);
            insertData("DISTANCE", builder.build());
        }
    }

    /**
     * Writes instantaneous speed samples inside the session window and sends them in packets of
     * packetLimit. With two or fewer samples nothing is written, not even a fallback.
     */
    private void addSpeedDataSet() {
        DataSource dataSource_s = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance())
                .setDataType(DataType.TYPE_SPEED)
                .setStreamName(SAMPLE_SESSION_NAME + "-SPEED")
                .setType(DataSource.TYPE_RAW)
                .build();
        List<List<Long>> dataList = new ArrayList<>();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (null != cyclingRecordResponseVo) {
            List<Long> timeVo = cyclingRecordResponseVo.getTimeVos();
            List<Integer> speedVos = cyclingRecordResponseVo.getSpeedVos();
            if (null != timeVo) {
                for (int i = 0; i < timeVo.size(); i++) {
                    if (null != speedVos && i < speedVos.size()) {
                        List<Long> list = new ArrayList<>();
                        list.add(timeVo.get(i));
                        list.add(Long.valueOf(speedVos.get(i)));
                        dataList.add(list);
                    }
                }
            }
        }
        List<DataPoint> dataPointList = new ArrayList<>();
        // Unlike the distance method, the loop starts at the first sample, which maps to exactly
        // startTime.
        if (dataList.size() > 2) {
            long lastMillis = dataList.get(0).get(0);
            float speed = 0;
            for (List<Long> data : dataList) {
                long dataMillis = data.get(0);
                // Same time mapping as the distance method. Samples that land outside
                // startTime..endTime are dropped.
                long speedTime = startTime + ((dataMillis - lastMillis) * 1000);
                if (speedTime >= startTime && speedTime <= endTime) {
                    // The raw value is scaled by 0.1 and then by 0.28 before it is stored, e.g.
                    // raw 250 gives 25.0 and then 7.0.
                    speed = data.get(1) * 0.1f;
                    DataPoint speedPoint = DataPoint.builder(dataSource_s)
                            .setField(Field.FIELD_SPEED, speed * 0.28f)
                            .setTimestamp(speedTime, TimeUnit.MILLISECONDS)
                            .build();
                    dataPointList.add(speedPoint);
                    // Flushes a full packet and clears the list, e.g. 1600 points go out as 750,
                    // 750 and, after the loop, 100.
                    if (dataPointList.size() >= packetLimit) {
                        DataSet.Builder builder = DataSet.builder(dataSource_s);
                        builder.addAll(dataPointList);
                        dataPointList.clear();
                        insertData("SPEED", builder.build());
                    }
                }
            }
        }
        // Sends whatever remains after the last full packet.
        if (dataPointList.size() > 0) {
            DataSet.Builder builder = DataSet.builder(dataSource_s);
            builder.addAll(dataPointList);
            insertData("SPEED", builder.build());
        }
    }

    /**
     * Writes heart-rate samples with the same pairing, time mapping, window filter and packet
     * flushing as the speed method.
     */
    private void addHrmDataSet() {
        DataSource dataSource_s = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance())
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setStreamName(SAMPLE_SESSION_NAME + "-HRM")
                .setType(DataSource.TYPE_RAW)
                .build();
        List<List<Long>> dataList = new ArrayList<>();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (null != cyclingRecordResponseVo) {
            List<Long> timeVo = cyclingRecordResponseVo.getTimeVos();
            List<Integer> hrVos = cyclingRecordResponseVo.getHrVos();
            if (null != timeVo) {
                for (int i = 0; i < timeVo.size(); i++) {
                    if (null != hrVos && i < hrVos.size()) {
                        List<Long> list = new ArrayList<>();
                        list.add(timeVo.get(i));
                        list.add(Long.valueOf(hrVos.get(i)));
                        dataList.add(list);
                    }
                }
            }
        }
        List<DataPoint> dataPointList = new ArrayList<>();
        if (dataList.size() > 2) {
            long lastMillis = dataList.get(0).get(0);
            for (List<Long> data : dataList) {
                long dataMillis = data.get(0);
                long speedTime = startTime + ((dataMillis - lastMillis) * 1000);
                if (speedTime >= startTime && speedTime <= endTime) {
                    // The beat count is stored as given, with no scaling.
                    float hr = data.get(1);
                    DataPoint speedPoint = DataPoint.builder(dataSource_s)
                            .setField(Field.FIELD_BPM, hr)
                            .setTimestamp(speedTime, TimeUnit.MILLISECONDS)
                            .build();
                    dataPointList.add(speedPoint);
                    if (dataPointList.size() >= packetLimit) {
                        DataSet.Builder builder = DataSet.builder(dataSource_s);
                        builder.addAll(dataPointList);
                        dataPointList.clear();
                        insertData("HRM", builder.build());
                    }
                }
            }
        }
        if (dataPointList.size() > 0) {
            DataSet.Builder builder = DataSet.builder(dataSource_s);
            builder.addAll(dataPointList);
            insertData("HRM", builder.build());
        }
    }

    /**
     * Writes location samples with the same time mapping, window filter and packet flushing as the
     * speed method. Coordinates arrive as strings.
     */
    private void addPointDataSet() {
        DataSource dataSource_s = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance())
                .setDataType(DataType.TYPE_LOCATION_SAMPLE)
                .setStreamName(SAMPLE_SESSION_NAME + "-LOCATION_SAMPLE")
                .setType(DataSource.TYPE_RAW)
                .build();
        List<DataPoint> dataPointList = new ArrayList<>();
        List<List<String>> dataList = new ArrayList<>();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (null != cyclingRecordResponseVo) {
            List<Long> timeVo = cyclingRecordResponseVo.getTimeVos();
            List<List<String>> latLonVos = cyclingRecordResponseVo.getLatLonVos();
            if (null != timeVo) {
                for (int i = 0; i < timeVo.size(); i++) {
                    if (null != latLonVos && i < latLonVos.size()) {
                        // Each latLonVos entry must hold latitude, longitude and altitude at
                        // indices 0, 1 and 2. They are reordered to [lat, lon, time, alt] so the
                        // time sits at index 2.
                        List<String> list = new ArrayList<>();
                        list.add(latLonVos.get(i).get(0));
                        list.add(latLonVos.get(i).get(1));
                        list.add(String.valueOf(timeVo.get(i)));
                        list.add(latLonVos.get(i).get(2));
                        dataList.add(list);
                    }
                }
            }
        }
        if (dataList.size() > 2) {
            // The first sample's time is the zero point for all later samples.
            long lastMillis = Long.parseLong(dataList.get(0).get(2));
            for (List<String> data : dataList) {
                long dataMillis = Long.parseLong(data.get(2));
                long speedTime = startTime + ((dataMillis - lastMillis) * 1000);
                if (speedTime >= startTime && speedTime <= endTime) {
                    float lat = Float.parseFloat(data.get(0));
                    float lon = Float.parseFloat(data.get(1));
                    float alt = Float.parseFloat(data.get(3));
                    // Accuracy is written as 0 for every point, since the record carries none.
                    DataPoint speedPoint = DataPoint.builder(dataSource_s)
                            .setField(Field.FIELD_LATITUDE, lat)
                            .setField(Field.FIELD_LONGITUDE, lon)
                            .setField(Field.FIELD_ACCURACY, 0.0f)
                            .setField(Field.FIELD_ALTITUDE, alt)
                            .setTimestamp(speedTime, TimeUnit.MILLISECONDS)
                            .build();
                    dataPointList.add(speedPoint);
                    if (dataPointList.size() >= packetLimit) {
                        DataSet.Builder builder = DataSet.builder(dataSource_s);
                        builder.addAll(dataPointList);
                        dataPointList.clear();
                        insertData("Point", builder.build());
                    }
                }
            }
        }
        if (dataPointList.size() > 0) {
            DataSet.Builder builder = DataSet.builder(dataSource_s);
            builder.addAll(dataPointList);
            insertData("Point", builder.build());
        }
    }

    /**
     * Writes the ride's total calories as one point spanning the whole session window. Nothing is
     * written when the summary has no calorie value.
     */
    private void addCarDataSet() {
        if (motionCyclingResponseVo.getTotalCalories() != null) {
            double calories = motionCyclingResponseVo.getTotalCalories();
            DataSource distanceDataSource = new DataSource.Builder()
                    .setAppPackageName(MyApplication.getInstance())
                    .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                    .setStreamName(SAMPLE_SESSION_NAME + "-CALORIES")
                    .setType(DataSource.TYPE_RAW)
                    .build();
            DataPoint distancePoint = DataPoint.builder(distanceDataSource)
                    .setField(Field.FIELD_CALORIES, (float) calories)
                    .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();
            DataSet.Builder builder = DataSet.builder(distanceDataSource);
            builder.add(distancePoint);
            insertData("CALORIES", builder.build());
        }
    }

    /**
     * Deletes data of the listed types in the session window, along with every session in it. The
     * account is obtained with its own narrower set of write permissions, and both outcomes are
     * only logged.
     */
    private void delSessions() {
        DataDeleteRequest deleteRequest = new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .addDataType(DataType.TYPE_HEART_RATE_BPM)
                .addDataType(DataType.TYPE_LOCATION_SAMPLE)
                .addDataType(DataType.TYPE_SPEED)
                .addDataType(DataType.TYPE_DISTANCE_DELTA)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .addDataType(DataType.TYPE_CYCLING_PEDALING_CADENCE)
                .deleteAllSessions()
                .build();

        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_LOCATION_SAMPLE, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_SPEED, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_CYCLING_PEDALING_CADENCE, FitnessOptions.ACCESS_WRITE)
                        .build();
        Fitness.getHistoryClient(MyApplication.getInstance(), GoogleSignIn.getAccountForExtension(MyApplication.getInstance(), fitnessOptions))
                .deleteData(deleteRequest)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.e("Google Fit", "Successfully deleted today's sessions");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Google Fit", "onFailure==" + e.toString());
                    }
                });
    }

    /**
     * Largest number of data points sent in one data set. The speed, heart-rate and location
     * methods flush at this count, and the distance method passes it to AppUtils.partitions.
     */
    private static final int packetLimit = 750;

    /**
     * May be left unset; every call site checks for null before calling it.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onSuccess fires when a matching session already exists or when the upload task reaches its
     * UI step; onFail fires only when the duplicate check fails.
     */
    public interface CallBack {

        void onSuccess();

        void onFail();

    }

}
