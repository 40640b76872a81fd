/*
 * Reads one FIT activity file with the Garmin FIT SDK, turns its record messages into
 * RecordMergeEntity rows and its session messages into one RecordSessionEntity, thins the track,
 * and stores both through DbUtils. decodeFit opens the file twice: once for an integrity check
 * whose failure is only printed, and once for the real decode, in which the inner Listener fills
 * this object's fields as the decoder pushes messages to it. After decoding, it finds the record
 * position of each metric's minimum and maximum. It reduces the positioned records with the
 * Douglas-Peucker routine built on H and helen, then adds the extreme records back in record
 * order. Record distances are shifted by the caller's running total, and the returned value is the
 * file's session total distance. The record list and counters are instance fields that decodeFit
 * never resets, so a second call on the same instance continues from the first call's state.
 */
package com.belrerio.mema.fit;

import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.DeveloperFieldDescription;
import com.garmin.fit.DeveloperFieldDescriptionListener;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileCreatorMesgListener;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MonitoringMesg;
import com.garmin.fit.MonitoringMesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.TimeInZoneMesg;
import com.garmin.fit.TimeInZoneMesgListener;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.db.entity.RecordSessionEntity;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Decodes a FIT file into record and session entities and saves them to the database.
 */
public class DecodeHelper {

    private static final String TAG = "DecodeHelper";
    /**
     * Filled by Listener in file order, one entry per record message, and scanned by decodeFit
     * once reading ends.
     */
    private final List<RecordMergeEntity> recordMergeEntityList = new ArrayList<>();
    /**
     * A single session entity that every session message writes into; decodeFit saves it even when
     * no session message arrived, in which case only its count is set by this code.
     */
    private final RecordSessionEntity recordSessionEntity = new RecordSessionEntity();
    /**
     * Stamped on every record entity and on the session entity.
     */
    private long motionId;
    /**
     * Offset added to each record's distance; set from decodeFit's argument before decoding
     * starts.
     */
    private float lastDistance;
    /**
     * Total distance from the latest session message that carried one; stays 0 otherwise.
     */
    private float totalDistance;
    /**
     * Reference time for the next elapsed-time step: the latest timer start or the latest counted
     * record.
     */
    private long timeStampStart;
    /**
     * Count of record messages seen so far, also used as each record's 1-based sort key.
     */
    private int index;
    /**
     * Type value of the latest timer event; 0 before any timer event arrives.
     */
    private int eventType;
    /**
     * Accumulated timer time handed to each record while the timer runs.
     */
    private long second;

    /**
     * 返回最后一次处理完后的总距离
     */
    public float decodeFit(String fitPath, float lastTotalDistance, long motionId) {

        // lastTotalDistance shifts every record's distance, but the returned value is this file's
        // own session total and is not shifted. Both values must be set before decoding, because
        // the listener reads them as messages arrive.
        this.lastDistance = lastTotalDistance;
        this.motionId = motionId;

        Log.e(TAG, "FIT Decode fitPath==" + fitPath);
        Log.e(TAG, "FIT Decode lastDistance==" + lastDistance);

        // Decode parses raw bytes and MesgBroadcaster turns generic messages into typed ones,
        // dispatching each to the listeners added for its type; one Listener object receives all
        // types and writes into this instance's fields.
        Decode decode = new Decode();
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);
        DecodeHelper.Listener fitListener = new DecodeHelper.Listener();

        System.out.printf("FIT Decode Example Application - Protocol %d.%d Profile %.2f %s\n",
                Fit.PROTOCOL_VERSION_MAJOR, Fit.PROTOCOL_VERSION_MINOR, 211.15, "Release");

        // Attempt to open .FIT file
        FileInputStream in;
        // An unopenable path ends the method with a RuntimeException before any listener runs, so
        // nothing is saved and no distance is returned.
        try {
            in = new FileInputStream(fitPath);
        } catch (IOException e) {
            throw new RuntimeException("Error opening file " + fitPath + " [1]");
        }

        // Before we bother decoding, check that the FIT file is valid
        try {
            // A failed check, whether it returns false or throws, is only printed, and decoding
            // still goes ahead on the reopened file.
            if (!decode.checkFileIntegrity(in))
                throw new RuntimeException("FIT file integrity failed.");
        } catch (RuntimeException e) {
            System.err.print("Exception Checking File Integrity: ");
            System.err.println(e.getMessage());
            System.err.println("Trying to continue...");
        } finally {
            try {
                // The close runs whether or not the check passed; a close failure is rethrown and
                // stops the method.
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Now that we've checked the file integrity, reset the stream
        // to the beginning of the file so we can decode it.
        try {
            in = new FileInputStream(fitPath);
        } catch (IOException e) {
            throw new RuntimeException("Error opening file " + fitPath + " [2]");
        }

        // Registration has to come before read, because read dispatches each message to whatever
        // listeners are present while it parses.
        mesgBroadcaster.addListener((FileIdMesgListener) fitListener);
        mesgBroadcaster.addListener((UserProfileMesgListener) fitListener);
        mesgBroadcaster.addListener((DeviceInfoMesgListener) fitListener);
        mesgBroadcaster.addListener((MonitoringMesgListener) fitListener);
        mesgBroadcaster.addListener((FileCreatorMesgListener) fitListener);
        mesgBroadcaster.addListener((SessionMesgListener) fitListener);
        mesgBroadcaster.addListener((LapMesgListener) fitListener);
        mesgBroadcaster.addListener((EventMesgListener) fitListener);
        mesgBroadcaster.addListener((RecordMesgListener) fitListener);
        mesgBroadcaster.addListener((ActivityMesgListener) fitListener);
        mesgBroadcaster.addListener((TimeInZoneMesgListener) fitListener);
        // The same object is also registered on the decoder itself, which is where developer field
        // descriptions are delivered, rather than through the broadcaster.
        decode.addListener(fitListener);
        // Decode the FIT File
        try {
            // The broadcaster serves as both the message and the definition listener. Messages
            // arrive in file order, so the timer state set by an event applies to the records that
            // follow it.
            decode.read(in, mesgBroadcaster, mesgBroadcaster);
        } catch (FitRuntimeException e) {
            // On an invalid file data size, continue with the next file in the stream;
            // otherwise report the error and keep the data decoded so far.
            if (!decode.getInvalidFileDataSize()) {
                System.err.print("Exception decoding file: ");
                System.err.println(e.getMessage());
                try {
                    in.close();
                } catch (IOException ee) {
                    throw new RuntimeException(ee);
                }
            } else {
                // On an invalid data size, the decoder moves to the next file in the stream and
                // reads again, appending to what was already collected. An exception from this
                // second read is not caught here and leaves decodeFit without saving anything.
                decode.nextFile();
                decode.read(in, mesgBroadcaster, mesgBroadcaster);
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Gathers, in record order, only the records that have both converted coordinates; it is
        // the input for track simplification.
        List<RecordMergeEntity> compassList = new ArrayList<>();
        // For each metric, the value and the list position of its minimum and maximum are tracked;
        // null and -1 mean no record carried that metric.
        Float minSpeed = null;
        Float maxSpeed = null;
        Short minCadence = null;
        Short maxCadence = null;
        Short minHeartRate = null;
        Short maxHeartRate = null;
        Integer minPower = null;
        Integer maxPower = null;
        Float minAltitude = null;
        Float maxAltitude = null;
        Byte minTemperature = null;
        Byte maxTemperature = null;
        Float minCoreTemperature = null;
        Float maxCoreTemperature = null;
        Short minLeftRightBalance = null;
        Short maxLeftRightBalance = null;
        Integer minMotorPower = null;
        Integer maxMotorPower = null;

        int minSpeedIndex = -1;
        int maxSpeedIndex = -1;
        int minCadenceIndex = -1;
        int maxCadenceIndex = -1;
        int minHeartRateIndex = -1;
        int maxHeartRateIndex = -1;
        int minPowerIndex = -1;
        int maxPowerIndex = -1;
        int minAltitudeIndex = -1;
        int maxAltitudeIndex = -1;
        int minTemperatureIndex = -1;
        int maxTemperatureIndex = -1;
        int minCoreTemperatureIndex = -1;
        int maxCoreTemperatureIndex = -1;
        int minLeftRightBalanceIndex = -1;
        int maxLeftRightBalanceIndex = -1;
        int minMotorPowerIndex = -1;
        int maxMotorPowerIndex = -1;
        for (int i = 0; i < recordMergeEntityList.size(); i++) {
            RecordMergeEntity recordEntity = recordMergeEntityList.get(i);
            // Every metric follows this pattern: the first non-null value seeds both min and max,
            // and later values replace them only when strictly smaller or larger, so ties keep the
            // earliest record. For speeds null, 3.0, 5.0, 5.0 the minimum is at position 1 and the
            // maximum at position 2.
            if (minSpeed == null) {
                if (recordEntity.getSpeed() != null) {
                    minSpeed = recordEntity.getSpeed();
                    minSpeedIndex = i;
                }
            } else {
                if (recordEntity.getSpeed() != null && recordEntity.getSpeed() < minSpeed) {
                    minSpeed = recordEntity.getSpeed();
                    minSpeedIndex = i;
                }
            }
            if (maxSpeed == null) {
                if (recordEntity.getSpeed() != null) {
                    maxSpeed = recordEntity.getSpeed();
                    maxSpeedIndex = i;
                }
            } else {
                if (recordEntity.getSpeed() != null && recordEntity.getSpeed() > maxSpeed) {
                    maxSpeed = recordEntity.getSpeed();
                    maxSpeedIndex = i;
                }
            }

            if (minCadence == null) {
                if (recordEntity.getCadence() != null) {
                    minCadence = recordEntity.getCadence();
                    minCadenceIndex = i;
                }
            } else {
                if (recordEntity.getCadence() != null && recordEntity.getCadence() < minCadence) {
                    minCadence = recordEntity.getCadence();
                    minCadenceIndex = i;
                }
            }
            if (maxCadence == null) {
                if (recordEntity.getCadence() != null) {
                    maxCadence = recordEntity.getCadence();
                    maxCadenceIndex = i;
                }
            } else {
                if (recordEntity.getCadence() != null && recordEntity.getCadence() > maxCadence) {
                    maxCadence = recordEntity.getCadence();
                    maxCadenceIndex = i;
                }
            }
            if (minHeartRate == null) {
                if (recordEntity.getHeartRate() != null) {
                    minHeartRate = recordEntity.getHeartRate();
                    minHeartRateIndex = i;
                }
            } else {
                if (recordEntity.getHeartRate() != null && recordEntity.getHeartRate() < minHeartRate) {
                    minHeartRate = recordEntity.getHeartRate();
                    minHeartRateIndex = i;
                }
            }
            if (maxHeartRate == null) {
                if (recordEntity.getHeartRate() != null) {
                    maxHeartRate = recordEntity.getHeartRate();
                    maxHeartRateIndex = i;
                }
            } else {
                if (recordEntity.getHeartRate() != null && recordEntity.getHeartRate() > maxHeartRate) {
                    maxHeartRate = recordEntity.getHeartRate();
                    maxHeartRateIndex = i;
                }
            }

            if (minPower == null) {
                if (recordEntity.getPower() != null) {
                    minPower = recordEntity.getPower();
                    minPowerIndex = i;
                }
            } else {
                if (recordEntity.getPower() != null && recordEntity.getPower() < minPower) {
                    minPower = recordEntity.getPower();
                    minPowerIndex = i;
                }
            }
            if (maxPower == null) {
                if (recordEntity.getPower() != null) {
                    maxPower = recordEntity.getPower();
                    maxPowerIndex = i;
                }
            } else {
                if (recordEntity.getPower() != null && recordEntity.getPower() > maxPower) {
                    maxPower = recordEntity.getPower();
                    maxPowerIndex = i;
                }
            }

            if (minAltitude == null) {
                if (recordEntity.getAltitude() != null) {
                    minAltitude = recordEntity.getAltitude();
                    minAltitudeIndex = i;
                }
            } else {
                if (recordEntity.getAltitude() != null && recordEntity.getAltitude() < minAltitude) {
                    minAltitude = recordEntity.getAltitude();
                    minAltitudeIndex = i;
                }
            }
            if (maxAltitude == null) {
                if (recordEntity.getAltitude() != null) {
                    maxAltitude = recordEntity.getAltitude();
                    maxAltitudeIndex = i;
                }
            } else {
                if (recordEntity.getAltitude() != null && recordEntity.getAltitude() > maxAltitude) {
                    maxAltitude = recordEntity.getAltitude();
                    maxAltitudeIndex = i;
                }
            }

            if (minTemperature == null) {
                if (recordEntity.getTemperature() != null) {
                    minTemperature = recordEntity.getTemperature();
                    minTemperatureIndex = i;
                }
            } else {
                if (recordEntity.getTemperature() != null && recordEntity.getTemperature() < minTemperature) {
                    minTemperature = recordEntity.getTemperature();
                    minTemperatureIndex = i;
                }
            }
            if (maxTemperature == null) {
                if (recordEntity.getTemperature() != null) {
                    maxTemperature = recordEntity.getTemperature();
                    maxTemperatureIndex = i;
                }
            } else {
                if (recordEntity.getTemperature() != null && recordEntity.getTemperature() > maxTemperature) {
                    maxTemperature = recordEntity.getTemperature();
                    maxTemperatureIndex = i;
                }
            }
            if (minCoreTemperature == null) {
                if (recordEntity.getCoreTemperature() != null) {
                    minCoreTemperature = recordEntity.getCoreTemperature();
                    minCoreTemperatureIndex = i;
                }
            } else {
                if (recordEntity.getCoreTemperature() != null && recordEntity.getCoreTemperature() < minCoreTemperature) {
                    minCoreTemperature = recordEntity.getCoreTemperature();
                    minCoreTemperatureIndex = i;
                }
            }
            if (maxCoreTemperature == null) {
                if (recordEntity.getCoreTemperature() != null) {
                    maxCoreTemperature = recordEntity.getCoreTemperature();
                    maxCoreTemperatureIndex = i;
                }
            } else {
                if (recordEntity.getCoreTemperature() != null && recordEntity.getCoreTemperature() > maxCoreTemperature) {
                    maxCoreTemperature = recordEntity.getCoreTemperature();
                    maxCoreTemperatureIndex = i;
                }
            }
            if (minLeftRightBalance == null) {
                if (recordEntity.getLeftRightBalance() != null) {
                    minLeftRightBalance = recordEntity.getLeftRightBalance();
                    minLeftRightBalanceIndex = i;
                }
            } else {
                if (recordEntity.getLeftRightBalance() != null && recordEntity.getLeftRightBalance() < minLeftRightBalance) {
                    minLeftRightBalance = recordEntity.getLeftRightBalance();
                    minLeftRightBalanceIndex = i;
                }
            }
            if (maxLeftRightBalance == null) {
                if (recordEntity.getLeftRightBalance() != null) {
                    maxLeftRightBalance = recordEntity.getLeftRightBalance();
                    maxLeftRightBalanceIndex = i;
                }
            } else {
                if (recordEntity.getLeftRightBalance() != null && recordEntity.getLeftRightBalance() > maxLeftRightBalance) {
                    maxLeftRightBalance = recordEntity.getLeftRightBalance();
                    maxLeftRightBalanceIndex = i;
                }
            }
            if (minMotorPower == null) {
                if (recordEntity.getMotorPower() != null) {
                    minMotorPower = recordEntity.getMotorPower();
                    minMotorPowerIndex = i;
                }
            } else {
                if (recordEntity.getMotorPower() != null && recordEntity.getMotorPower() < minMotorPower) {
                    minMotorPower = recordEntity.getMotorPower();
                    minMotorPowerIndex = i;
                }
            }
            if (maxMotorPower == null) {
                if (recordEntity.getMotorPower() != null) {
                    maxMotorPower = recordEntity.getMotorPower();
                    maxMotorPowerIndex = i;
                }
            } else {
                if (recordEntity.getMotorPower() != null && recordEntity.getMotorPower() > maxMotorPower) {
                    maxMotorPower = recordEntity.getMotorPower();
                    maxMotorPowerIndex = i;
                }
            }

            // Records without a position still count toward the extremes above but are kept out of
            // simplification.
            if (recordEntity.getLatD() != null && recordEntity.getLngD() != null) {
                compassList.add(recordEntity);
            }
        }

        // Collects the list positions of all found extremes in a fixed metric order, skipping
        // metrics that had no values.
        List<Integer> indexList = new ArrayList<>();
        if (minSpeedIndex != -1)
            indexList.add(minSpeedIndex);
        if (maxSpeedIndex != -1)
            indexList.add(maxSpeedIndex);
        if (minCadenceIndex != -1)
            indexList.add(minCadenceIndex);
        if (maxCadenceIndex != -1)
            indexList.add(maxCadenceIndex);
        if (minHeartRateIndex != -1)
            indexList.add(minHeartRateIndex);
        if (maxHeartRateIndex != -1)
            indexList.add(maxHeartRateIndex);
        if (minPowerIndex != -1)
            indexList.add(minPowerIndex);
        if (maxPowerIndex != -1)
            indexList.add(maxPowerIndex);
        if (minAltitudeIndex != -1)
            indexList.add(minAltitudeIndex);
        if (maxAltitudeIndex != -1)
            indexList.add(maxAltitudeIndex);
        if (minTemperatureIndex != -1)
            indexList.add(minTemperatureIndex);
        if (maxTemperatureIndex != -1)
            indexList.add(maxTemperatureIndex);
        if (minCoreTemperatureIndex != -1)
            indexList.add(minCoreTemperatureIndex);
        if (maxCoreTemperatureIndex != -1)
            indexList.add(maxCoreTemperatureIndex);
        if (minLeftRightBalanceIndex != -1)
            indexList.add(minLeftRightBalanceIndex);
        if (maxLeftRightBalanceIndex != -1)
            indexList.add(maxLeftRightBalanceIndex);
        if (minMotorPowerIndex != -1)
            indexList.add(minMotorPowerIndex);
        if (maxMotorPowerIndex != -1)
            indexList.add(maxMotorPowerIndex);

        if (indexList.size() > 0) {
            // Removing duplicates keeps the first-occurrence order; a record that is both slowest
            // and lowest in cadence, say at position 0, appears once.
            LinkedHashSet<Integer> set = new LinkedHashSet<>(indexList);
            indexList.clear();
            indexList.addAll(set);
        }

        // Only positioned records are simplified, so records without coordinates reach the saved
        // list only when they hold an extreme.
        List<RecordMergeEntity> recordMerge = dealData(compassList);
        Log.e(TAG, "compassList==" + recordMerge.size());


        Log.e(TAG, "indexList==" + indexList.size());
        // Records that hold a metric's extreme are added back, unless simplification kept them, so
        // it cannot drop peaks such as maximum speed or heart rate.
        if (indexList.size() > 0) {
            for (int index : indexList) {
                // This index is a list position; on a fresh instance it equals getIndex minus one,
                // because the counter is incremented before each record is built.
                RecordMergeEntity recordMergeEntity = recordMergeEntityList.get(index);
                // contains uses RecordMergeEntity.equals, so an extreme that survived
                // simplification is not added a second time.
                if (!recordMerge.contains(recordMergeEntity))
                    recordMerge.add(recordMergeEntity);
            }
            // Added extremes land at the end, so sorting by the 1-based record counter restores
            // file order; the simplified list is already in that order.
            Collections.sort(recordMerge, (recordMergeEntity, t1) -> recordMergeEntity.getIndex() - t1.getIndex());
        }

        // The merged list is saved, then the session entity with count set to the number of stored
        // records; for example, 120 simplified points plus 3 added extremes give 123.
        DbUtils.saveRecordMergeInfo(recordMerge);
        recordSessionEntity.setCount(recordMerge.size());
        DbUtils.saveRecordSession(recordSessionEntity);

        System.out.println("Decoded FIT file end");
        // Returns the last session's total distance, or 0 when no session message carried one,
        // since the field starts at 0.
        return totalDistance;
    }


    /**
     * Tolerance 1 is in whatever unit MapUtils.getDistance returns; interior points within that
     * distance of the chord between kept points are dropped. The input list is not modified, and a
     * new list is returned.
     */
    public static List<RecordMergeEntity> dealData(List<RecordMergeEntity> recordList) {
        //进行压缩
        Log.e(TAG, "压缩前==" + recordList.size());
        double t = 1;
        recordList = DouglasPeucker(recordList, t);
        Log.e(TAG, "压缩后t==" + recordList.size());
        return recordList;
    }

    // 寻找最大距离
    public static List<RecordMergeEntity> DouglasPeucker(List<RecordMergeEntity> recordList, double t) {
        // Keeps the first and last points of each segment it is given and returns the kept points
        // in input order.
        int len = recordList.size();
        // Too few points to compress
        if (len < 2) {
            // A copy is returned so callers can modify the result; an empty list stays empty.
            return new ArrayList<>(recordList);
        }
        // Finds the interior point farthest from the chord between the first and last points; the
        // strict greater-than test keeps the earliest of equal distances. With two points the loop
        // does not run and dis stays 0.
        double dis = 0;
        int index = 0;
        for (int i = 1; i < len - 1; i++) {
            double temp = H(recordList.get(i), recordList.get(0), recordList.get(len - 1));
            if (temp > dis) {
                dis = temp;
                index = i;
            }
        }
        List<RecordMergeEntity> RecordList = new ArrayList<>();//用来保存最后保留下来的点的集合
        // A split happens only when the distance is strictly above t; a point exactly t away is
        // dropped along with the rest of the segment.
        if (dis > t) {
            List<RecordMergeEntity> list1 = new ArrayList<>();
            List<RecordMergeEntity> list2 = new ArrayList<>();
            // Both halves share the farthest point: for five points split at 2, list1 holds points
            // 0 to 2 and list2 holds points 2 to 4.
            for (int i = 0; i < len; i++) {
                if (i <= index) {
                    list1.add(recordList.get(i));
                    if (i == index) {
                        list2.add(recordList.get(i));
                    }
                } else {
                    list2.add(recordList.get(i));
                }
            }

            List<RecordMergeEntity> recordList1 = DouglasPeucker(list1, t);
            List<RecordMergeEntity> recordList2 = DouglasPeucker(list2, t);
            // Each result from a list of two or more points starts with that list's first point,
            // so recordList2 begins with the split point already ending recordList1. Continuing
            // the example, [p0, p2] and [p2, p4] merge into [p0, p2, p4].
            recordList2.remove(0);//去掉一个重复点。
            recordList1.addAll(recordList2);
            RecordList = recordList1;
        } else {
            // Within tolerance, the whole segment collapses to its two endpoints.
            RecordList.add(recordList.get(0));
            RecordList.add(recordList.get(len - 1));
        }
        return RecordList;

    }

    /**
     * 计算点与基准点（始终是第一个点和最后一个点）所构成的直线的距离。
     * * 分别计算点到两个点的距离，两点间的距离，再利用海伦公式求距离
     **/
    public static double H(RecordMergeEntity recordMergeEntity, RecordMergeEntity firstPoint, RecordMergeEntity lastPoint) {
        //两个点是同一个点 坐标点到起点的距离
        double length = MapUtils.getDistance(firstPoint.getLngD(),firstPoint.getLatD(),lastPoint.getLngD(),lastPoint.getLatD());
        // A zero-length chord would make the division below divide by zero, so the distance to the
        // start point is used instead.
        if (length == 0) {
            return MapUtils.getDistance(recordMergeEntity.getLngD(),recordMergeEntity.getLatD(),firstPoint.getLngD(),firstPoint.getLatD());
        }
        //点到起点的距离
        double a = MapUtils.getDistance(recordMergeEntity.getLngD(),recordMergeEntity.getLatD(),firstPoint.getLngD(),firstPoint.getLatD());
        //点到终点的距离
        double b = MapUtils.getDistance(recordMergeEntity.getLngD(),recordMergeEntity.getLatD(),lastPoint.getLngD(),lastPoint.getLatD());
        //起点到终点的距离
        double c = length;
        // The three distances are treated as the sides of a flat triangle, and twice its area
        // divided by the base is the height from the point to the chord. For a = 3, b = 4 and base
        // c = 5, an area of 6 gives 12 / 5 = 2.4.
        double s = helen(a, b, c); //海伦公式s为面积

        return s * 2 / length;
    }

    // 计算面积
    public static double helen(double a, double b, double c) {
        // p is the half perimeter; for sides 3, 4 and 5, p is 6 and the product 3 × 6 × 2 × 1 = 36
        // gives an area of 6.
        double p = (a + b + c) / 2;
        return Math.sqrt((p - a) * p * (p - b) * (p - c));
    }

    /**
     * Collects record, event and session messages from the decoder.
     */
    private class Listener implements FileIdMesgListener, UserProfileMesgListener, DeviceInfoMesgListener, MonitoringMesgListener, RecordMesgListener, LapMesgListener, SessionMesgListener, EventMesgListener, ActivityMesgListener, DeveloperFieldDescriptionListener, TimeInZoneMesgListener, FileCreatorMesgListener {

        /**
         * Builds one RecordMergeEntity per record message and appends it. Because Listener is an
         * inner class, it reads and updates the outer instance's offset, timer state and counter
         * directly.
         */
        @Override
        public void onMesg(RecordMesg mesg) {
            // Incremented before use, so the first record gets 1; decodeFit relies on this to sort
            // the merged list back into file order.
            index++;

            mesg.removeField(mesg.getField(78));
            mesg.removeField(mesg.getField(73));

            Float distance = mesg.getDistance();
            // Distances continue from the previous file's total. For example, lastDistance 1000
            // and a record distance of 250 are stored as 1250. A record without a distance keeps
            // it unset.
            if (distance != null)
                mesg.setDistance(lastDistance + distance);
            // The entity reads the distance back from the message, so it receives the shifted
            // value set just above.
            RecordMergeEntity recordEntity = new RecordMergeEntity();
            recordEntity.setMotionId(motionId);
            recordEntity.setUserId(UserInfoHelper.getInstance().getUserId());
            recordEntity.setSpeed(mesg.getSpeed());
            recordEntity.setDistance(mesg.getDistance());
            recordEntity.setHeartRate(mesg.getHeartRate());
            recordEntity.setAltitude(mesg.getAltitude());
            recordEntity.setCadence(mesg.getCadence());
            // Lat and lng keep the raw message values; the converted coordinates used for
            // simplification go into latD and lngD below.
            recordEntity.setLat(mesg.getPositionLat());
            recordEntity.setLng(mesg.getPositionLong());
            recordEntity.setLeftRightBalance(mesg.getLeftRightBalance());
            recordEntity.setTemperature(mesg.getTemperature());
            recordEntity.setCoreTemperature(mesg.getCoreTemperature());
            recordEntity.setMotorPower(mesg.getMotorPower());
            recordEntity.setPower(mesg.getPower());
            recordEntity.setGrade(mesg.getGrade());
            recordEntity.setIndex(index);
            // Elapsed time only advances while the latest timer event type value is 0 (start).
            // Each record adds the time since the previous record, or since the timer event that
            // set timeStampStart, so gaps while the timer is stopped are left out. For example, a
            // timer start at 100 and records at 101 and 103 give 1 and 3. After a timer stop, a
            // new timer start at 200 and a record at 202 give 5.
            if (eventType == 0) {
                // Before any timer event, eventType and timeStampStart are both 0, so the first
                // record adds its full timestamp value. While the timer is stopped, this block is
                // skipped and the record's time stamp is not set here.
                long timestamp = mesg.getTimestamp().getTimestamp();
                long second = timestamp - timeStampStart;
                DecodeHelper.this.second += second;
                recordEntity.setTimeStamp(DecodeHelper.this.second);
                timeStampStart = timestamp;
            }
            try {
                // Both coordinates are fetched through ConverseCycling with Fit.SINT32_INVALID
                // passed in, then cast to int. They are kept only if neither equals that invalid
                // value and Utils.filterInvalidPosition does not reject the pair.
                int lat = (int) ConverseCycling.ConverseCylingUtils(mesg, RecordMesg.PositionLatFieldNum, 2, Fit.SINT32_INVALID.intValue());
                int lng = (int) ConverseCycling.ConverseCylingUtils(mesg, RecordMesg.PositionLongFieldNum, 2, Fit.SINT32_INVALID.intValue());
                if (Fit.SINT32_INVALID.equals(lat) || Fit.SINT32_INVALID.equals(lng) || Utils.filterInvalidPosition(lng, lat, false)) {

                } else {
                    // Dividing by 1e7 turns 315000000 into 31.5. Records that fail the checks
                    // above get no latD or lngD here and are left out of compassList.
                    double latDouble = BigDecimalUtils.div(lat,1e7);
                    double lngDouble = BigDecimalUtils.div(lng,1e7);
                    recordEntity.setLatD(latDouble);
                    recordEntity.setLngD(lngDouble);
                }
            } catch (Exception e) {
                // A failure during conversion is printed, and the record is still added, just
                // without converted coordinates.
                e.printStackTrace();
            }
            recordMergeEntityList.add(recordEntity);
        }

        @Override
        public void onMesg(EventMesg mesg) {
            // Guards against events without a type before reading the value below. Only timer
            // events start and stop the timer; others, such as gear change markers, are skipped.
            if (mesg == null) {
                return;
            }
            if (mesg.getEvent() != Event.TIMER || mesg.getEventType() == null) {
                return;
            }
            // The value persists for all following record messages until the next timer event.
            // Null and non-timer events are ignored and leave it unchanged.
            eventType = mesg.getEventType().getValue();
            // Only type value 0 moves the reference time. Any other timer type stops accumulation
            // without touching timeStampStart, and the next start overwrites it.
            if (eventType == 0) {
                timeStampStart = mesg.getTimestamp().getTimestamp();
            }
        }

        /**
         * These handlers are required by the implemented interfaces and discard their messages, so
         * file id, user profile, device info, monitoring, lap, activity, time-in-zone and file
         * creator messages, and developer field descriptions, leave nothing behind.
         */
        @Override
        public void onMesg(FileIdMesg mesg) {
        }

        @Override
        public void onMesg(UserProfileMesg mesg) {
        }

        @Override
        public void onMesg(DeviceInfoMesg mesg) {
        }

        @Override
        public void onMesg(MonitoringMesg mesg) {
        }

        @Override
        public void onMesg(SessionMesg mesg) {
            // The last session message wins, because each one overwrites these fields. Unlike
            // record distances, this total is not offset by lastDistance. A session without a
            // total distance leaves the returned total unchanged.
            if (mesg.getTotalDistance() != null)
                totalDistance = mesg.getTotalDistance();
            // Each field is set from the current session message alone, with no merging with
            // values from earlier session messages.
            recordSessionEntity.setMotionId(motionId);
            recordSessionEntity.setUserId(UserInfoHelper.getInstance().getUserId());
            recordSessionEntity.setAvgCadence(mesg.getAvgCadence());
            recordSessionEntity.setAvgHeartRate(mesg.getAvgHeartRate());
            // Three values are read by field number through getFieldFloatValue rather than through
            // typed getters.
            recordSessionEntity.setDownhillDistance(mesg.getFieldFloatValue(251));
            recordSessionEntity.setFlatDistance(mesg.getFieldFloatValue(249));
            recordSessionEntity.setUphillDistance(mesg.getFieldFloatValue(252));
            recordSessionEntity.setTotalAscent(mesg.getTotalAscent());
            recordSessionEntity.setTotalCalories(mesg.getTotalCalories());
            recordSessionEntity.setTotalDescent(mesg.getTotalDescent());
            recordSessionEntity.setTotalElapsedTime(mesg.getTotalElapsedTime());
            recordSessionEntity.setTotalTimerTime(mesg.getTotalTimerTime());
            recordSessionEntity.setTotalDistance(mesg.getTotalDistance());
        }

        @Override
        public void onMesg(LapMesg mesg) {
        }

        @Override
        public void onMesg(ActivityMesg mesg) {
        }

        @Override
        public void onDescription(DeveloperFieldDescription desc) {
        }

        @Override
        public void onMesg(TimeInZoneMesg mesg) {
        }

        @Override
        public void onMesg(FileCreatorMesg mesg) {
        }
    }
}
