/*
 * Imports one recorded activity file and turns it into stored, displayable motion data. pareAnyFit
 * decodes the file with DecodeExample into a CyclingDataVo and takes its session summary. It
 * derives the motion type, reserves a negative motion id and fills a MotionCyclingResponseVoBean
 * through fillMotion. saveLocalRecord then writes that bean and the per-sample series under the
 * same id. Last, it copies the file into a per-user folder named after the id and saves a
 * MotionInfoEntity holding the summary, the encoded track and the file path. fillMotionList copies
 * the same series into a CyclingRecordResponseVo.
 */
package com.belrerio.mema.fit;

import android.util.Log;

import com.mapbox.geojson.Point;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.db.entity.LocalRecordSessionEntity;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FitHelper {

    /**
     * Same as the six-argument overload with isSync false, so the upload state is left unset.
     */
    public static MotionInfoEntity pareAnyFit(String fitPath, int motionType, String productNo
            , int dataSource, long userId) {
        return FitHelper.pareAnyFit(fitPath, motionType, productNo, dataSource, userId, false);
    }

    /**
     * Returns null when decoding fails or throws, or when the session's total time is 0; nothing
     * is written to the database in those cases. Any later exception is caught and printed, and
     * the method returns whatever motionInfoEntity held at that point: null if the failure came
     * before the entity was built. Rows saved before the failure stay saved.
     */
    public static MotionInfoEntity pareAnyFit(String sourceFilePath, int motionType, String productNo
            , int dataSource, long userId, boolean isSync) {
        Log.e("FitHelper", "start pareFit");
        long start_time = System.currentTimeMillis();
        MotionInfoEntity motionInfoEntity = null;
        try {
            // The extension is kept so the copied file has the same type: a path ending in ".dat"
            // keeps ".dat", and any other path is stored with ".fit".
            String fileType = ".fit";
            if(sourceFilePath.endsWith(".dat")) {
                fileType = ".dat";
            }
            DecodeExample decodeExample = new DecodeExample();
            CyclingDataVo cyclingDataVo = null;
            // Decode errors are only printed here; a failed decode leaves cyclingDataVo null,
            // which the next check turns into a null return.
            try {
                cyclingDataVo = decodeExample.decodeFitFile(sourceFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cyclingDataVo == null) {
                return null;
            }
            ConverseCyclingSessionVo cclv = cyclingDataVo.getSessionVo();
            if (cclv.getTotalTime() == 0) {
                return null;
            }
            // The type passed in by the caller is only a fallback; getMotionType may replace it
            // with one taken from the file's subSport.
            motionType = getMotionType(motionType, cclv.getSubSport(), dataSource);

            Log.e("FitHelper", "motionType==" + motionType);

            // Local imports get negative ids, one below the negated count of local detail rows.
            // For example, 4 existing rows give -4 - 1 = -5. If a detail row with that id already
            // exists, it is reused and overwritten rather than duplicated.
            long motionId = DbUtils.getLocalMotionDetailCount() * -1;
            motionId = motionId - 1;
            Log.e("FitHelper", "motionId==" + motionId);
            MotionDetailEntity motionDetailEntity = DbUtils.getMotionDetailById(motionId);
            if (motionDetailEntity == null) {
                motionDetailEntity = new MotionDetailEntity();
            }
            motionDetailEntity.setMotionId(motionId);
            motionDetailEntity.setUserId(userId);
            DbUtils.saveMotionDetail(motionDetailEntity);


            MotionCyclingResponseVoBean motion = new MotionCyclingResponseVoBean();

            // fillMotion must run first, because saveLocalRecord serializes the filled bean into
            // the session row.
            fillMotion(motion, cclv, motionType, cyclingDataVo);
            saveLocalRecord(cyclingDataVo, userId, motionId, motion);

            List<Point> currentSportPostionList = new ArrayList<>();
            // Each entry is a list of strings with at least two elements; a value that
            // Double.parseDouble rejects throws, and the outer catch ends the import.
            List<List<String>> locations = cyclingDataVo.getLatLonList();
            if (locations != null) {
                for (int i = 0; i < locations.size(); i++) {
                    List<String> item = locations.get(i);
                    double lat = Double.parseDouble(item.get(1));
                    double lng = Double.parseDouble(item.get(0));
                    // The Point receives element 1 as its longitude and element 0 as its latitude.
                    // Reading latitude() and then longitude() below therefore writes each point
                    // out as element 0 followed by element 1.
                    Point currentLatLng = Point.fromLngLat(lat,lng);
                    currentSportPostionList.add(currentLatLng);
                }
            }

            // Only the list returned by AppUtils.samplingLatLngMapbox is encoded into the stored
            // track.
            currentSportPostionList = AppUtils.samplingLatLngMapbox(currentSportPostionList);

            // The track is encoded as "a,b|a,b|…". For example, two points give
            // "1.0,2.0|3.0,4.0|", and the trailing '|' is cut off below.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < currentSportPostionList.size(); i++) {
                double lat = currentSportPostionList.get(i).latitude();
                double lng = currentSportPostionList.get(i).longitude();
                sb.append(lat).append(",").append(lng).append("|");
            }

            String locationStr = null;
            // With no points, locations stays null instead of becoming an empty string; this also
            // keeps substring from being called with -1.
            if (currentSportPostionList.size() > 0) {
                locationStr = sb.substring(0, sb.length() - 1);
            }

            motionInfoEntity = new MotionInfoEntity();

            motionInfoEntity.setId(motionId);
            motionInfoEntity.setUserId(userId);
            motionInfoEntity.setMotionType(motionType);
            // The session date is in seconds; multiplying by 1000L gives milliseconds and keeps
            // the product in long arithmetic.
            motionInfoEntity.setMotionDate(cclv.getActivityDate() * 1000L);
            motionInfoEntity.setActiveTime((int) cclv.getTotalTime());
            motionInfoEntity.setDistance((int) cclv.getDistance());
            motionInfoEntity.setTimeType("1");
            // The month key is derived from the millisecond date, for example "202403"-style text
            // in the yyyyMM pattern.
            String time = AppUtils.zeroTimeToString(motionInfoEntity.getMotionDate(), "yyyyMM");
            motionInfoEntity.setMotionDateMonth(time);

            // The same rule is used in fillMotion: average speed is recomputed from distance over
            // activity time when at least 1 unit of activity time exists. Otherwise the decoder's
            // average speed is kept.
            if (cclv.getActivityTime() >= 1) {
                motionInfoEntity.setAvgSpeed(SpeedUtils.getAvgSpeed(cclv.getDistance(), cclv.getActivityTime()));
            } else {
                motionInfoEntity.setAvgSpeed(cclv.getAvgSpeed());
            }


            motionInfoEntity.setFitNumber(String.valueOf(motionId));

            // The stored path is external files dir / userId / fit / motionId plus the extension,
            // for example ".../42/fit/-5.fit". Because the file is named by id, a reused id
            // overwrites the earlier copy.
            String fitPath = FileUtil.getExternalFilesDir() + File.separator + userId +
                    File.separator + "fit" + File.separator + motionId + fileType;

            DeviceController.getInstance().logMsg("fitPath==" + sourceFilePath);

            // The folder is created before the copy so the copy has a destination.
            FileUtil.createFolder(fitPath);
            FileUtil.fileCopy(sourceFilePath, fitPath);

            DeviceController.getInstance().logMsg("saveFitPath==" + fitPath);

            motionInfoEntity.setProductNo(productNo);
            motionInfoEntity.setDataSource(dataSource);
            motionInfoEntity.setFitPath(fitPath);

            // The same JSON is stored in the LocalRecordSession row written by saveLocalRecord.
            String sessionData = GsonUtils.beanToJson(motion);
            motionInfoEntity.setSessionData(sessionData);
            motionInfoEntity.setLocations(locationStr);

            // When isSync is false, the upload state keeps the entity's default value.
            if (isSync) {
                motionInfoEntity.setUploadState(1);
            }
            DbUtils.saveMotionInfo(motionInfoEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long end_time = System.currentTimeMillis();
        // Integer division reports the elapsed time in whole seconds, so 2.9 s is logged as 2S.
        long s_time = (end_time - start_time) / 1000;
        Log.e("FitHelper", "end pareFit==" + s_time + "S");
        return motionInfoEntity;
    }

    /**
     * When dataSource is 3, the caller's type is returned unchanged. Otherwise the listed subSport
     * codes replace it, for example subSport 7 gives 1 and 46 gives 8. Any code not listed keeps
     * the caller's type.
     */
    public static int getMotionType(int motionType, int subSport, int dataSource) {
        int mt = motionType;
        if (dataSource == 3) {
            return mt;
        } else {
            Log.e("FitHelper", "subSport==" + subSport);
            if (subSport == 28) {
                mt = 4;
            } else if (subSport == 7) {
                mt = 1;
            } else if (subSport == 8) {
                mt = 2;
            } else if (subSport == 48) {
                mt = 5;
            } else if (subSport == 60) {
                mt = 6;
            } else if (subSport == 58) {
                mt = 7;
            } else if (subSport == 6) {
                mt = 3;
            } else if (subSport == 46) {
                mt = 8;
            }
            return mt;
        }
    }

    /**
     * Copies the session summary into the bean and also builds the lap JSON. When the file has no
     * laps, a lap built from the session is appended to the list returned by getCyclingLapList
     * before that list is serialized.
     */
    public static void fillMotion(MotionCyclingResponseVoBean motion, ConverseCyclingSessionVo cclv, int motionType, CyclingDataVo cyclingDataVo) {

        // The boundaries are joined with commas and the last comma is removed, so [150, 200, 250]
        // becomes "150,200,250".
        if (cyclingDataVo.getPowerZoneHighBoundary() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer value : cyclingDataVo.getPowerZoneHighBoundary()) {
                stringBuilder.append(value).append(",");
            }
            motion.setPowerZoneBoundary(stringBuilder.substring(0, stringBuilder.length() - 1));
        }
        if (cyclingDataVo.getHrZoneHighBoundary() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Short value : cyclingDataVo.getHrZoneHighBoundary()) {
                stringBuilder.append(value).append(",");
            }
            motion.setHrZoneBoundary(stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        //分圈数量
        List<ConverseCyclingLapVo> cclvs = cyclingDataVo.getCyclingLapList();
        // getCyclingLapList must not return null, since size() is called on it directly.
        Log.e("FitHelper", "分圈总数 cclv==" + cclvs.size());
        //提供多圈计算
        if (cclvs.size() == 0) {
            //如果分圈记录为0, 就加入1个记录
            ConverseCyclingLapVo convereCyclingLapVo = new ConverseCyclingLapVo();
            convereCyclingLapVo.setDistance(cclv.getDistance());
            convereCyclingLapVo.setTotalTime(cclv.getTotalTime());
            convereCyclingLapVo.setActivityTime(cclv.getActivityTime());
            convereCyclingLapVo.setMaxSpeed(cclv.getMaxSpeed());
            convereCyclingLapVo.setMaxAltitude(cclv.getMaxAltitude());
            convereCyclingLapVo.setMinAltitude(cclv.getMinAltitude());
            convereCyclingLapVo.setMaxPower(cclv.getMaxPower());
            convereCyclingLapVo.setMaxHrm(cclv.getMaxHrm());
            convereCyclingLapVo.setMinHrm(cclv.getMinHrm());
            convereCyclingLapVo.setMaxCadence(cclv.getMaxCadence());
            convereCyclingLapVo.setMaxTemperature(cclv.getMaxTemperature());

            // Total-time average speed is set only when total time is positive, which avoids
            // dividing by zero.
            if (convereCyclingLapVo.getTotalTime() > 0) {
                convereCyclingLapVo.setTotalAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getTotalTime()));
            }


            // Moving average speed needs at least 1 unit of activity time; otherwise the lap keeps
            // its default speed.
            if (convereCyclingLapVo.getActivityTime() >= 1) {
                convereCyclingLapVo.setAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getActivityTime()));
            }

            if (convereCyclingLapVo.getMaxSpeed() > cclv.getMaxSpeed()) {
                convereCyclingLapVo.setMaxSpeed(cclv.getMaxSpeed());
            }

            cclvs.add(convereCyclingLapVo);
        } else if (cclvs.size() == 1) {

            // A single lap keeps its own distance and times, but its extremes are replaced by the
            // session's values, so the lap and the session agree.
            ConverseCyclingLapVo convereCyclingLapVo = cclvs.get(0);
            convereCyclingLapVo.setMaxSpeed(cclv.getMaxSpeed());
            convereCyclingLapVo.setMaxAltitude(cclv.getMaxAltitude());
            convereCyclingLapVo.setMinAltitude(cclv.getMinAltitude());
            convereCyclingLapVo.setMaxPower(cclv.getMaxPower());
            convereCyclingLapVo.setMaxHrm(cclv.getMaxHrm());
            convereCyclingLapVo.setMinHrm(cclv.getMinHrm());
            convereCyclingLapVo.setMaxCadence(cclv.getMaxCadence());
            convereCyclingLapVo.setMaxTemperature(cclv.getMaxTemperature());

            if (convereCyclingLapVo.getTotalTime() > 0) {
                convereCyclingLapVo.setTotalAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getTotalTime()));
            }


            if (convereCyclingLapVo.getActivityTime() >= 1) {
                convereCyclingLapVo.setAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getActivityTime()));
            }

            if (convereCyclingLapVo.getMaxSpeed() > cclv.getMaxSpeed()) {
                convereCyclingLapVo.setMaxSpeed(cclv.getMaxSpeed());
            }
        } else {
            // With several laps, each lap keeps its own extremes. Total-time average speed is
            // recomputed only when subSport is above 0. Every lap's maximum speed is capped at the
            // session maximum; for example, a lap at 15.2 against a session at 14.8 is set to
            // 14.8.
            for (ConverseCyclingLapVo convereCyclingLapVo : cclvs) {
                if (cclv.getSubSport() > 0) {
                    if (convereCyclingLapVo.getTotalTime() > 0) {
                        convereCyclingLapVo.setTotalAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getTotalTime()));
                    }
                }

                if (convereCyclingLapVo.getActivityTime() >= 1) {
                    convereCyclingLapVo.setAvgSpeed(SpeedUtils.getAvgSpeed(convereCyclingLapVo.getDistance(), convereCyclingLapVo.getActivityTime()));
                }

                if (convereCyclingLapVo.getMaxSpeed() > cclv.getMaxSpeed()) {
                    convereCyclingLapVo.setMaxSpeed(cclv.getMaxSpeed());
                }
            }
        }


        String lap = GsonUtils.beanToJson(cclvs);
        motion.setLap(lap);

        // Both dates are converted from seconds to milliseconds, the same way pareAnyFit converts
        // the motion date.
        motion.setActivityDate(cclv.getActivityDate() * 1000L);
        motion.setOldActivityDate(cclv.getOldStartTime() * 1000L);
        motion.setTimeType("1");

        motion.setTotalTime(cclv.getTotalTime());
        motion.setActivityTime(cclv.getActivityTime());

        double maxSpeed = cclv.getMaxSpeed();
        double avgSpeed = cclv.getAvgSpeed();
        double sessionDistance = cclv.getDistance();


        motion.setDistance(sessionDistance);

        // The slope list is always ordered downhill, flat, uphill. When the session carries no
        // such distances, the totals accumulated per sample by GrageUtils are used instead; their
        // slots follow the same order (grade below -2, between -2 and 2, above 2).
        if (cclv.getUphillDistance() == 0 && cclv.getDownhillDistance() == 0 && cclv.getFlatDistance() == 0) {
            List<Long> slopeData = new ArrayList<>();
            for (long grage : cyclingDataVo.getGrageData()) {
                slopeData.add(grage);
            }
            motion.setSlope(slopeData);
        } else {
            List<Long> slopeData = new ArrayList<>();
            slopeData.add(cclv.getDownhillDistance());
            slopeData.add(cclv.getFlatDistance());
            slopeData.add(cclv.getUphillDistance());
            motion.setSlope(slopeData);
        }


        motion.setTotalCalories(cclv.getTotalCalories());
        motion.setAscent(cclv.getAscent());
        motion.setDescent(cclv.getDescent());
        motion.setMaxAltitude(cclv.getMaxAltitude());
        motion.setMinAltitude(cclv.getMinAltitude());
        motion.setAvgAltitude(cclv.getAvgAltitude());
        motion.setMaxPosVerticalSpeed(cclv.getMaxPosVerticalSpeed());
        motion.setMaxNegVerticalSpeed(cclv.getMaxNegVerticalSpeed());
        motion.setMaxPosGrade(cclv.getMaxPosGrade());
        motion.setAvgPosGrade(cclv.getAvgPosGrade());
        motion.setMaxNegGrade(cclv.getMaxNegGrade());
        motion.setAvgNegGrade(cclv.getAvgNegGrade());
        motion.setMaxHrm(cclv.getMaxHrm());
        motion.setAvgHrm(cclv.getAvgHrm());
        motion.setMaxPower(cclv.getMaxPower());
        motion.setAvgPower(cclv.getAvgPower());
        motion.setMaxCadence(cclv.getMaxCadence());
        motion.setAvgCadence(cclv.getAvgCadence());
        motion.setMaxSpeed(maxSpeed);

        if (cclv.getActivityTime() >= 1) {
            motion.setAvgSpeed(SpeedUtils.getAvgSpeed(cclv.getDistance(), cclv.getActivityTime()));
        } else {
            motion.setAvgSpeed(avgSpeed);
        }
        // Unlike avgSpeed, this is computed without a guard; pareAnyFit has already rejected a
        // zero total time before calling here.
        motion.setTotalAvgSpeed(SpeedUtils.getAvgSpeed(cclv.getDistance(), cclv.getTotalTime()));


        motion.setAvgTemperature(cclv.getAvgTemperature());
        motion.setMinTemperature(cclv.getMinTemperature());
        motion.setMaxTemperature(cclv.getMaxTemperature());
        motion.setMaxMotorPower(cclv.getMaxMotorPower());
        motion.setAvgMotorPower(cclv.getAvgMotorPower());
        motion.setLrBalance(cclv.getLrBalance());
        motion.setNormalizedPower(cclv.getNormalizedPower());
        motion.setIntensityFactor(cclv.getIntensityFactor());
        motion.setTrainingStressScore(cclv.getTrainingStressScore());
        motion.setThresholdPower(cclv.getThresholdPower());
        motion.setTotalWork(cclv.getTotalWork());
        motion.setMaxAvgPower3s(cclv.getMaxAvgPower3s());
        motion.setMaxAvgPower10s(cclv.getMaxAvgPower10s());
        motion.setMaxAvgPower30s(cclv.getMaxAvgPower30s());
        motion.setMaxAvgPower60s(cclv.getMaxAvgPower60s());
        motion.setMaxAvgPower2m(cclv.getMaxAvgPower2m());
        motion.setMaxAvgPower3m(cclv.getMaxAvgPower3m());
        motion.setMaxAvgPower5m(cclv.getMaxAvgPower5m());
        motion.setMaxAvgPower10m(cclv.getMaxAvgPower10m());
        motion.setMaxAvgPower20m(cclv.getMaxAvgPower20m());
        motion.setMaxAvgPower30m(cclv.getMaxAvgPower30m());
        motion.setMaxAvgPower60m(cclv.getMaxAvgPower60m());
        motion.setAvgCoreTemperature(cclv.getAvgCoreTemperature());
        motion.setMaxCoreTemperature(cclv.getMaxCoreTemperature());
        motion.setMinCoreTemperature(cclv.getMinCoreTemperature());
        motion.setMotionType(motionType);
        motion.setPowerTypeZone(1);
        motion.setMinHrm(cclv.getMinHrm());


        // Zones from the session are preferred. Otherwise the per-sample totals from
        // HrPowerZoneUtils are used: sample counts per power zone and accumulated time per
        // heart-rate zone. Both are stored in Arrays.toString form, such as "[3, 10, 0]".
        if (cclv.getPowerZone() == null) {
            motion.setPowerZone(Arrays.toString(cyclingDataVo.getPowerDataZone()));
        } else {
            motion.setPowerZone(Arrays.toString(cclv.getPowerZone()));
        }

        motion.setHrTypeZone(1);
        if (cclv.getHrmZone() == null) {
            motion.setHrmZone(Arrays.toString(cyclingDataVo.getHrDataZone()));
        } else {
            motion.setHrmZone(Arrays.toString(cclv.getHrmZone()));
        }
        motion.setHrZoneHighBoundary(cyclingDataVo.getHrZoneHighBoundary());
        motion.setPowerZoneHighBoundary(cyclingDataVo.getPowerZoneHighBoundary());


        motion.setPowerWeightRatio(cclv.getPowerWeightRatio());

        motion.setTimeZone((int) cclv.getTimeZone());
    }

    /**
     * Passes each series from cyclingDataVo to the matching setter one-to-one; the lists are not
     * checked for null or length.
     */
    public static void fillMotionList(CyclingRecordResponseVo motionListVo, CyclingDataVo cyclingDataVo) {
        motionListVo.setTimeVos(cyclingDataVo.getTimeList());
        motionListVo.setDistanceVos(cyclingDataVo.getDistanceList());
        motionListVo.setSpeedVos(cyclingDataVo.getSpeedList());
        motionListVo.setCadenceVos(cyclingDataVo.getCadList());
        motionListVo.setAltitudeVos(cyclingDataVo.getAltitudeList());
        motionListVo.setTemperatureVos(cyclingDataVo.getTemperatureList());
        motionListVo.setPowerVos(cyclingDataVo.getPowerList());

        List<Integer> motorPowerList = cyclingDataVo.getMotorPowerList();
        motionListVo.setMotorPowerVos(motorPowerList);

        List<List<String>> latLonList = cyclingDataVo.getLatLonList();
        motionListVo.setLatLonVos(latLonList);

        List<Integer> hrList = cyclingDataVo.getHrList();
        motionListVo.setHrVos(hrList);

        List<Integer> lrList = cyclingDataVo.getLrList();
        motionListVo.setLrBalanceVos(lrList);

        List<Double> coreTempList = cyclingDataVo.getCoreTempList();
        motionListVo.setCoreTemp(coreTempList);
    }

    /**
     * A null cyclingDataVo still produces a session row with recordCount 0 and no samples. A null
     * time list writes nothing at all. Otherwise the session row is written first, and then one
     * record per timestamp.
     */
    public static void saveLocalRecord(CyclingDataVo cyclingDataVo, long userId, long motionId, MotionCyclingResponseVoBean motion) {

        if(cyclingDataVo == null) {
            LocalRecordSessionEntity normalLocalRecordSessionEntity = new LocalRecordSessionEntity();
            normalLocalRecordSessionEntity.setMotionId(motionId);
            normalLocalRecordSessionEntity.setUserId(userId);
            normalLocalRecordSessionEntity.setSessionData(GsonUtils.beanToJson(motion));
            normalLocalRecordSessionEntity.setRecordCount(0);
            DbUtils.saveLocalRecordSession(normalLocalRecordSessionEntity);

            return;
        }

        List<Long> timeVos = cyclingDataVo.getTimeList();
        List<Long> distanceVos = cyclingDataVo.getDistanceList();
        List<Double> altitudeVos = cyclingDataVo.getAltitudeList();
        List<Integer> temperatureVos = cyclingDataVo.getTemperatureList();
        List<List<String>> latLonVos = cyclingDataVo.getLatLonList();
        List<Integer> speedVos = cyclingDataVo.getSpeedList();
        List<Integer> cadenceVos = cyclingDataVo.getCadList();
        List<Integer> hrVos = cyclingDataVo.getHrList();
        List<Integer> powerVos = cyclingDataVo.getPowerList();
        List<Integer> lrBalanceVos = cyclingDataVo.getLrList();

        List<Integer> motorPowerList = cyclingDataVo.getMotorPowerList();
        List<Double> coreTemp = cyclingDataVo.getCoreTempList();

        if (timeVos != null) {
            List<LocalRecordEntity> localRecordEntityList = new ArrayList<>();
            // The time list sets the record count; shorter series simply leave the later records'
            // fields unset.
            int count = timeVos.size();
            Log.e("FitHelper", "count==" + count);

            LocalRecordSessionEntity normalLocalRecordSessionEntity = new LocalRecordSessionEntity();
            normalLocalRecordSessionEntity.setMotionId(motionId);
            normalLocalRecordSessionEntity.setUserId(userId);
            normalLocalRecordSessionEntity.setSessionData(GsonUtils.beanToJson(motion));
            normalLocalRecordSessionEntity.setRecordCount(count);
            DbUtils.saveLocalRecordSession(normalLocalRecordSessionEntity);

            for (int i = 0; i < count; i++) {
                LocalRecordEntity localRecordEntity = new LocalRecordEntity();
                localRecordEntity.setMotionId(motionId);
                localRecordEntity.setUserId(userId);

                localRecordEntity.setTime(timeVos.get(i));

                if (distanceVos != null && i < distanceVos.size()) {
                    localRecordEntity.setDistance(distanceVos.get(i));
                }

                if (altitudeVos != null && i < altitudeVos.size()) {
                    localRecordEntity.setAltitude(altitudeVos.get(i));
                }

                if (temperatureVos != null && i < temperatureVos.size()) {
                    localRecordEntity.setTemperature(temperatureVos.get(i));
                }

                if (latLonVos != null && i < latLonVos.size()) {
                    localRecordEntity.setLatLon(latLonVos.get(i));
                }

                if (speedVos != null && i < speedVos.size()) {
                    localRecordEntity.setSpeed(speedVos.get(i));
                }

                if (cadenceVos != null && i < cadenceVos.size()) {
                    localRecordEntity.setCadence(cadenceVos.get(i));
                }

                if (hrVos != null && i < hrVos.size()) {
                    localRecordEntity.setHr(hrVos.get(i));
                }

                if (powerVos != null && i < powerVos.size()) {
                    localRecordEntity.setPower(powerVos.get(i));
                }

                if (lrBalanceVos != null && i < lrBalanceVos.size()) {
                    localRecordEntity.setLrBalance(lrBalanceVos.get(i));
                }

                if (motorPowerList != null && i < motorPowerList.size()) {
                    localRecordEntity.setMotorPower(motorPowerList.get(i));
                }

                if (coreTemp != null && i < coreTemp.size()) {
                    localRecordEntity.setCoreTemp(coreTemp.get(i));
                }

                localRecordEntityList.add(localRecordEntity);
                // Records are saved in batches of 100 to bound memory. For example, 250 samples
                // are saved as 100, 100 and then the final 50 below.
                if (localRecordEntityList.size() >= 100) {
                    DbUtils.saveLocalRecord(localRecordEntityList);
                    localRecordEntityList.clear();
                }
            }
            // This flushes the remainder; when the count is an exact multiple of 100, the list
            // passed here is empty.
            DbUtils.saveLocalRecord(localRecordEntityList);
        }
    }
}
