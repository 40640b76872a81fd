/*
 * Turns parsed FIT messages from a ride into the app's value objects. Per-record samples feed
 * running lists and session extremes in a CyclingDataVo, while lap and session messages fill
 * ConverseCyclingLapVo and ConverseCyclingSessionVo field by field. Most scalar reads go through
 * ConverseCylingUtils or doubleUtils, which find the field by number and return the caller's
 * invalid sentinel when the field is absent or holds it, so callers test each result against that
 * same sentinel. ConverseCyclingRecord relies on state the CyclingDataVo carries between calls:
 * elapsed seconds, the last counted timestamp, a position-filter flag and running maxima and
 * minima. The activity message yields a local-minus-UTC offset, which getConverseCyclingSessionVo
 * combines with the session start time, so it needs the session and activity converters to have
 * run first.
 */
package com.belrerio.mema.fit;

import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Factory;
import com.garmin.fit.Field;
import com.garmin.fit.FieldBase;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Has no fields; every piece of state lives in the value objects the callers pass in.
 */
public class ConverseCycling {

    /**
     * Returns the first entry from getOverrideField for this number that is a Field, or null when
     * none is; every caller reads null as "value absent".
     */
    private static FieldBase getFitFieldByFieldNum(Mesg fitMet, int fitFieldNum) {
        Iterable<FieldBase> matchingFields = fitMet.getOverrideField((short) fitFieldNum);
        Factory.createField(fitMet.getNum(), fitFieldNum);
        for (FieldBase fitField : matchingFields) {
            if (fitField instanceof Field) return fitField;
        }
        return null;
    }


    /**
     * Reads one value of the field by turning it into text and parsing that as a double, so any
     * numeric type works. A value whose text does not parse throws NumberFormatException, and no
     * caller in this class catches it.
     */
    private static double string2Double(FieldBase fitMesgDef, int index) {
        return Double.parseDouble("" + fitMesgDef.getValue(index));
    }

    /**
     * Reads field number field of met as a scaled long. It returns invalid when the field is
     * missing or when its first value, truncated to long, equals invalid; otherwise it returns
     * Utils.fitUtils of the raw value with the given accuracy argument.
     */
    public static long ConverseCylingUtils(Mesg met, int field, int accuracy, long invalid) {
        FieldBase fitBaseField = getFitFieldByFieldNum(met, field);
        long dataFitBaseField = 0;

        if (fitBaseField != null) {
            // The sentinel test runs on the raw value before scaling, and the raw value is parsed
            // a second time for the conversion. For example, a raw 65535 checked against invalid
            // 65535 comes back as 65535 without calling fitUtils.
            if ((long) string2Double(fitBaseField, 0) != invalid) {
                dataFitBaseField = Utils.fitUtils(string2Double(fitBaseField, 0), accuracy);
            } else {
                return invalid;
            }
        } else {
            return invalid;
        }
        return dataFitBaseField;
    }

    /**
     * Uses the same lookup and sentinel test as ConverseCylingUtils, but the result stays a double
     * passed through BigDecimalUtils.round with 3 as its second argument. The sentinel comes back
     * widened to double, e.g. 2147483647.0 for Fit.SINT32_INVALID.
     */
    private static double doubleUtils(Mesg met, int field, long invalid) {
        FieldBase fitBaseField = getFitFieldByFieldNum(met, field);
        double dataFitBaseField = 0;
        if (fitBaseField != null) {
            if ((long) string2Double(fitBaseField, 0) != invalid) {
                try {
                    dataFitBaseField = BigDecimalUtils.round(string2Double(fitBaseField, 0), 3);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                return invalid;
            }
        } else {
            return invalid;
        }
        return dataFitBaseField;
    }

    /**
     * Maps a value to 0 when it equals the sentinel and 1 otherwise; converseData uses it as its
     * valid-reading test.
     */
    private static int converseDatasInput(long value, long invalid) {
        if (invalid == value) {
            return 0;
        }
        return 1;
    }

    /**
     * Converts one record message into a ConverseCyclingRecordVo and then hands it to
     * converseData. A flag other than 0 leaves both the elapsed seconds and the stored last
     * timestamp untouched, so the next record with flag 0 adds the whole gap since the last
     * counted record. hrArr and powerArr are only passed on to the zone helpers.
     */
    public static void ConverseCyclingRecord(RecordMesg recordMesg, CyclingDataVo cyclingDataVo, int[] hrArr, int[] powerArr, int flag) {
        ConverseCyclingRecordVo recordVo = new ConverseCyclingRecordVo();
        long time = cyclingDataVo.getSeconds();
        // Field 253 is read with accuracy 1 and copied to the record only when it is not the
        // 32-bit unsigned sentinel.
        long timestamp = ConverseCylingUtils(recordMesg, 253, 1, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(timestamp)) {
            recordVo.setTimestamp((int) timestamp);
        }
        long oldTimestamp = cyclingDataVo.getConverseTime();
        // Elapsed time grows by the gap between this timestamp and the previous counted one:
        // seconds 120, stored timestamp 1000 and timestamp 1005 give 125 seconds and a new stored
        // value of 1005. While the stored timestamp is 0, this method adds nothing and never sets
        // it, so seconds advance only after another caller has stored a first timestamp.
        if (oldTimestamp != 0) {
            if (flag == 0 && !Fit.UINT32_INVALID.equals(timestamp)) {
                time += timestamp - oldTimestamp;
                cyclingDataVo.setConverseTime(timestamp);
            }
        }
        // Seconds are written back even when unchanged, because converseData reads them for the
        // time list and the position entry.
        cyclingDataVo.setSeconds(time);

        //先根据上一条数据是否是null来处理本条数据的 位置是否正常
        if (cyclingDataVo.isFilterPosition()) {
            cyclingDataVo.setFilterPosition(false);
            Utils.filterInvalidPosition(0, 0, true);
        }

        // Latitude and longitude are fields 0 and 1 with accuracy 2. The int casts keep the 32-bit
        // signed sentinel unchanged for the test below.
        int positionLat = (int) ConverseCylingUtils(recordMesg, 0, 2, Fit.SINT32_INVALID);
        int positionLong = (int) ConverseCylingUtils(recordMesg, 1, 2, Fit.SINT32_INVALID);
        // A missing coordinate sets the flag for the next record and leaves this record without a
        // position, so converseData adds no position entry for it.
        if (Fit.SINT32_INVALID.equals(positionLat) || Fit.SINT32_INVALID.equals(positionLong)) {
            //设置上一条位置经纬度为null
            cyclingDataVo.setFilterPosition(true);
        } else {
            //如果该条经纬度异常，则不添加该条经纬度
            if (!Utils.filterInvalidPosition(positionLong, positionLat, false)) {
                // Coordinates reach the record only when filterInvalidPosition, called with false,
                // returns false; MathUtil.lonAndLat produces the string values that converseData
                // later stores.
                recordVo.setLatitude(MathUtil.lonAndLat(positionLat));
                recordVo.setLongitude(MathUtil.lonAndLat(positionLong));
            }
        }
        // Distance (field 5, accuracy 3) is stored even when it is the sentinel, and converseData
        // adds it to the distance list as is.
        long distance = ConverseCylingUtils(recordMesg, 5, 3, Fit.UINT32_INVALID);
        recordVo.setDistance(distance);
        // Field 9 is read as a double. Grade analysis runs only when both it and the distance are
        // valid, and the distance is then set again with the same value.
        double grageLat = doubleUtils(recordMesg, 9, Fit.SINT16_INVALID);
        if (distance != Fit.UINT32_INVALID && grageLat != Fit.SINT16_INVALID) {
            GrageUtils.grageAnalysisUtils(distance, grageLat, cyclingDataVo);
            recordVo.setDistance(distance);
        }
        double altitude = doubleUtils(recordMesg, 2, Fit.SINT32_INVALID);
        recordVo.setAltitude(altitude);
        // Speed uses accuracy 5 and power accuracy 0. Both are narrowed to int, which still holds
        // the 16-bit sentinel 65535 that converseData tests for.
        int speed = (int) ConverseCylingUtils(recordMesg, 6, 5, Fit.UINT16_INVALID);
        recordVo.setSpeed(speed);
        int power = (int) ConverseCylingUtils(recordMesg, 7, 0, Fit.UINT16_INVALID);
        recordVo.setPower(power);

        // Left/right balance is kept raw here; converseData masks it when storing it.
        int lrBalance = (int) ConverseCylingUtils(recordMesg, 30, 0, Fit.UINT16_INVALID);
        recordVo.setLrBalance(lrBalance);
        //电动助力  原始数据 百分比
        int motorPower = (int) ConverseCylingUtils(recordMesg, 82, 0, Fit.UINT16_INVALID);
        recordVo.setMotorPower(motorPower);
        // Heart rate, cadence and temperature are narrowed to short. The 8-bit sentinels 255 and
        // 127 fit in a short, so converseData can still spot missing readings.
        int hrm = (int) ConverseCylingUtils(recordMesg, 3, 0, Fit.UINT8_INVALID);
        recordVo.setHrm((short) hrm);
        int cadence = (int) ConverseCylingUtils(recordMesg, 4, 0, Fit.UINT8_INVALID);
        recordVo.setCadence((short) cadence);
        int temperature = (int) ConverseCylingUtils(recordMesg, 13, 0, Fit.SINT8_INVALID);
        recordVo.setTemperature((short) temperature);
        // Core temperature goes through doubleUtils but is checked against the 16-bit unsigned
        // sentinel, which converseData compares after truncating the double to long.
        double coreTemperature = doubleUtils(recordMesg, 139, Fit.UINT16_INVALID);
        recordVo.setCoreTemperature(coreTemperature);

        // Must run last, once every field of recordVo and the elapsed seconds are final.
        converseData(recordVo, cyclingDataVo, hrArr, powerArr);
    }


    /**
     * Appends one record to the ride lists and updates the session extremes. Time and distance
     * always get an entry. Speed, cadence, heart rate, power, balance, motor power and core
     * temperature get a placeholder when invalid (0, or 200 for balance), so those lists stay
     * index-aligned with the time list. Altitude, temperature and position grow only on valid
     * readings and can end up shorter.
     */
    public static void converseData(ConverseCyclingRecordVo recordVo, CyclingDataVo cyclingDataVo, int[] hrArr, int[] powerArr) {
        cyclingDataVo.getTimeList().add((long) cyclingDataVo.getSeconds());
        cyclingDataVo.getDistanceList().add((long) recordVo.getDistance());
        // Altitude is a double, so it is truncated to long before the sentinel test. An empty
        // session max or min takes the first valid value, and later values only widen the range.
        if (converseDatasInput((long) recordVo.getAltitude(), Fit.SINT32_INVALID) == 1) {
            cyclingDataVo.getAltitudeList().add(recordVo.getAltitude());
            if (ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMaxAltitude())) {
                cyclingDataVo.getSessionVo().setMaxAltitude(recordVo.getAltitude());
            } else {
                if (cyclingDataVo.getSessionVo().getMaxAltitude() < recordVo.getAltitude()) {
                    cyclingDataVo.getSessionVo().setMaxAltitude(recordVo.getAltitude());
                }
            }
            if (ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMinAltitude())) {
                cyclingDataVo.getSessionVo().setMinAltitude(recordVo.getAltitude());
            } else {
                if (cyclingDataVo.getSessionVo().getMinAltitude() > recordVo.getAltitude()) {
                    cyclingDataVo.getSessionVo().setMinAltitude(recordVo.getAltitude());
                }
            }
        }
        // Temperature follows the same max/min pattern as altitude, using the 8-bit signed
        // sentinel.
        if (converseDatasInput(recordVo.getTemperature(), Fit.SINT8_INVALID) == 1) {
            cyclingDataVo.getTemperatureList().add((int) recordVo.getTemperature());
            if (ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMaxTemperature())) {
                cyclingDataVo.getSessionVo().setMaxTemperature((int) recordVo.getTemperature());
            } else {
                if (cyclingDataVo.getSessionVo().getMaxTemperature() < recordVo.getTemperature()) {
                    cyclingDataVo.getSessionVo().setMaxTemperature((int) recordVo.getTemperature());
                }
            }
            if (ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMinTemperature())) {
                cyclingDataVo.getSessionVo().setMinTemperature((int) recordVo.getTemperature());
            } else {
                if (cyclingDataVo.getSessionVo().getMinTemperature() > recordVo.getTemperature()) {
                    cyclingDataVo.getSessionVo().setMinTemperature((int) recordVo.getTemperature());
                }
            }
        }
        // 经纬度
        if (!ObjectUtil.isEmpty(recordVo.getLatitude()) && !ObjectUtil.isEmpty(recordVo.getLongitude())) {
            // Each position entry is a four-element list of latitude, longitude, elapsed seconds
            // and altitude, all as strings. Altitude is written even when it is the sentinel.
            List<String> latlon = new ArrayList<>();
            latlon.add(recordVo.getLatitude());
            latlon.add(recordVo.getLongitude());
            latlon.add(String.valueOf(cyclingDataVo.getSeconds()));
            latlon.add(String.valueOf(recordVo.getAltitude()));
            cyclingDataVo.getLatLonList().add(latlon);
        }
        // The session max speed is compared without an emptiness check, unlike the other maxima.
        // An invalid speed adds 0 to keep the list aligned.
        if (converseDatasInput(recordVo.getSpeed(), Fit.UINT16_INVALID) == 1) {
            cyclingDataVo.getSpeedList().add(recordVo.getSpeed());
            if (cyclingDataVo.getSessionVo().getMaxSpeed() < recordVo.getSpeed()) {
                cyclingDataVo.getSessionVo().setMaxSpeed(recordVo.getSpeed());
            }
        } else {
            cyclingDataVo.getSpeedList().add(0);
        }
        if (converseDatasInput(recordVo.getCadence(), Fit.UINT8_INVALID) == 1) {
            cyclingDataVo.getCadList().add((int) recordVo.getCadence());
            // Only positive cadences update the maximum. Because the positive test comes first in
            // both branches, a zero reading never reaches the comparison against a still-empty
            // maximum.
            if (recordVo.getCadence() > 0 && ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMaxCadence())) {
                cyclingDataVo.getSessionVo().setMaxCadence((int) recordVo.getCadence());
            } else {
                if (recordVo.getCadence() > 0 && cyclingDataVo.getSessionVo().getMaxCadence() < recordVo.getCadence()) {
                    cyclingDataVo.getSessionVo().setMaxCadence((int) recordVo.getCadence());
                }
            }
        } else {
            cyclingDataVo.getCadList().add(0);
        }
        // An invalid heart rate adds 0 and skips zone accounting. A valid one is passed with the
        // record timestamp to hrZoneUtils, which is the only place hrArr is used.
        if (converseDatasInput(recordVo.getHrm(), Fit.UINT8_INVALID) == 0) {
            cyclingDataVo.getHrList().add(0);
        } else {
            cyclingDataVo.getHrList().add((int) recordVo.getHrm());
            HrPowerZoneUtils.hrZoneUtils(recordVo.getTimestamp(), recordVo.getHrm(), cyclingDataVo, hrArr);

            // Max and min heart rate both ignore zero readings, so a reading of 0 never becomes
            // the minimum.
            if (recordVo.getHrm() > 0 && ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMaxHrm())) {
                cyclingDataVo.getSessionVo().setMaxHrm((int) recordVo.getHrm());
            } else {
                if (recordVo.getHrm() > 0 && cyclingDataVo.getSessionVo().getMaxHrm() < recordVo.getHrm()) {
                    cyclingDataVo.getSessionVo().setMaxHrm((int) recordVo.getHrm());
                }
            }

            if (recordVo.getHrm() > 0 && ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMinHrm())) {
                cyclingDataVo.getSessionVo().setMinHrm((int) recordVo.getHrm());
            } else {
                if (recordVo.getHrm() > 0 && cyclingDataVo.getSessionVo().getMinHrm() > recordVo.getHrm()) {
                    cyclingDataVo.getSessionVo().setMinHrm((int) recordVo.getHrm());
                }
            }
        }
        // Power mirrors heart rate: 0 when invalid, zone accounting through powerZoneUtils with
        // powerArr, and a maximum taken only from positive values.
        if (converseDatasInput(recordVo.getPower(), Fit.UINT16_INVALID) == 0) {
            cyclingDataVo.getPowerList().add(0);
        } else {
            cyclingDataVo.getPowerList().add(recordVo.getPower());

            HrPowerZoneUtils.powerZoneUtils(recordVo.getTimestamp(), recordVo.getPower(), cyclingDataVo, powerArr);

            if (recordVo.getPower() > 0 && ObjectUtil.isEmpty(cyclingDataVo.getSessionVo().getMaxPower())) {
                cyclingDataVo.getSessionVo().setMaxPower(recordVo.getPower());
            } else {
                if (recordVo.getPower() > 0 && cyclingDataVo.getSessionVo().getMaxPower() < recordVo.getPower()) {
                    cyclingDataVo.getSessionVo().setMaxPower(recordVo.getPower());
                }
            }

        }
        // A valid balance is masked to its low 7 bits, e.g. 180 (0xB4) becomes 52. An invalid one
        // stores 200, which lies outside the 0..127 range the mask can produce, so it cannot
        // collide with a real value.
        if (converseDatasInput(recordVo.getLrBalance(), Fit.UINT16_INVALID) != 0) {
            int lr = (recordVo.getLrBalance() & 0x7f) ;
            cyclingDataVo.getLrList().add(lr);
        } else {
            cyclingDataVo.getLrList().add(200);
        }
        // Motor power and core temperature store 0 when invalid, so in these lists a real 0 and a
        // missing reading look the same.
        if (converseDatasInput(recordVo.getMotorPower(), Fit.UINT16_INVALID) != 0) {
            cyclingDataVo.getMotorPowerList().add(recordVo.getMotorPower());
        } else {
            cyclingDataVo.getMotorPowerList().add(0);
        }

        if (converseDatasInput((long) recordVo.getCoreTemperature(), Fit.UINT16_INVALID) != 0) {
            cyclingDataVo.getCoreTempList().add(recordVo.getCoreTemperature());
        } else {
            cyclingDataVo.getCoreTempList().add(0.0);
        }

    }

    /**
     * Builds a new lap value object from one lap message. Each scalar is read with
     * ConverseCylingUtils or doubleUtils and handed to its setter unless the check against its
     * type's sentinel matches. Fields left unset keep whatever default the value object has.
     */
    public static ConverseCyclingLapVo ConverseCyclingLap(LapMesg lapMesg) {
        ConverseCyclingLapVo lapVo = new ConverseCyclingLapVo();
        long timestamp = ConverseCylingUtils(lapMesg, 253, 1, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(timestamp)) {
            lapVo.setTimestamp(timestamp);
        }
        // Start and end coordinates are stored only as a group: if any of the four matches the
        // sentinel check, none of them is set.
        int sLat = (int) ConverseCylingUtils(lapMesg, 3, 2, Fit.SINT32_INVALID);
        int sLong = (int) ConverseCylingUtils(lapMesg, 4, 2, Fit.SINT32_INVALID);
        int eLat = (int) ConverseCylingUtils(lapMesg, 5, 2, Fit.SINT32_INVALID);
        int eLong = (int) ConverseCylingUtils(lapMesg, 6, 2, Fit.SINT32_INVALID);

        if (!Fit.SINT32_INVALID.equals(sLat) &&
                !Fit.SINT32_INVALID.equals(sLong) &&
                !Fit.SINT32_INVALID.equals(eLat) &&
                !Fit.SINT32_INVALID.equals(eLong)) {
            lapVo.setsLatitude(MathUtil.lonAndLat(sLat));
            lapVo.setsLongitude(MathUtil.lonAndLat(sLong));
            lapVo.seteLatitude(MathUtil.lonAndLat(eLat));
            lapVo.seteLongitude(MathUtil.lonAndLat(eLong));
        }

        // Total and active time (fields 7 and 8) use accuracy 6; distance uses accuracy 3, the
        // same as record distance.
        long totalTime = ConverseCylingUtils(lapMesg, 7, 6, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(totalTime)) {
            lapVo.setTotalTime(totalTime);
        }
        long actTime = ConverseCylingUtils(lapMesg, 8, 6, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(actTime)) {
            lapVo.setActivityTime(actTime);
        }
        long distance = ConverseCylingUtils(lapMesg, 9, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(distance)) {
            lapVo.setDistance(distance);
        }
        // Field 57 is an array. Each of its getNumValues entries is parsed and truncated to long,
        // giving an array as long as the field, and a lap without the field leaves its zone array
        // unset. Field 60 is copied the same way into the power zone array.
        FieldBase tmpMesg = getFitFieldByFieldNum(lapMesg, 57);
        if (tmpMesg != null) {
            int tmpInt = tmpMesg.getNumValues();
            long[] dis = new long[tmpInt];
            for (int i = 0; i < tmpInt; i++) {
                dis[i] = (long) string2Double(tmpMesg, i);
            }
            lapVo.setHrmZone(dis);
        }
        FieldBase tmpMesg2 = getFitFieldByFieldNum(lapMesg, 60);
        if (tmpMesg2 != null) {
            int tmpInt = tmpMesg2.getNumValues();
            long[] dis = new long[tmpInt];
            for (int i = 0; i < tmpInt; i++) {
                dis[i] = (long) string2Double(tmpMesg2, i);
            }
            lapVo.setPowerZone(dis);
        }
        // Calories and the power values use accuracy 0; average and max speed use accuracy 5, like
        // record speed.
        int calorie = (int) ConverseCylingUtils(lapMesg, 11, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(calorie)) {
            lapVo.setTotalCalories(calorie);
        }
        int asp = (int) ConverseCylingUtils(lapMesg, 13, 5, Fit.UINT16_INVALID);
        int maxasp = (int) ConverseCylingUtils(lapMesg, 14, 5, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(asp)) {
            lapVo.setAvgSpeed(asp);
        }
        if (!Fit.UINT16_INVALID.equals(maxasp)) {
            lapVo.setMaxSpeed(maxasp);
        }

        int avgPower = (int) ConverseCylingUtils(lapMesg, 19, 0, Fit.UINT16_INVALID);
        int maxPower = (int) ConverseCylingUtils(lapMesg, 20, 0, Fit.UINT16_INVALID);
        if (Fit.UINT16_INVALID != avgPower) {
            lapVo.setAvgPower(avgPower);
        }
        if (Fit.UINT16_INVALID != maxPower) {
            lapVo.setMaxPower(maxPower);
        }
        int avgMotorPower = (int) ConverseCylingUtils(lapMesg, 115, 0, Fit.UINT16_INVALID);
        int maxMotorPower = (int) ConverseCylingUtils(lapMesg, 116, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(avgMotorPower)) {
            lapVo.setAvgMotorPower(avgMotorPower);
        }
        if (!Fit.UINT16_INVALID.equals(maxMotorPower)) {
            lapVo.setMaxMotorPower(maxMotorPower);
        }
        int ascent = (int) ConverseCylingUtils(lapMesg, 21, 0, Fit.UINT16_INVALID);
        int descent = (int) ConverseCylingUtils(lapMesg, 22, 0, Fit.UINT16_INVALID);
        if (Fit.UINT16_INVALID != ascent) {
            lapVo.setAscent(ascent);
        }
        if (Fit.UINT16_INVALID != descent) {
            lapVo.setDescent(descent);
        }

        // Lap altitudes come from doubleUtils, so the sentinel check compares a double with the
        // 32-bit signed sentinel. The session average altitude is read as an int instead.
        double avgl = doubleUtils(lapMesg, 42, Fit.SINT32_INVALID);
        double maxlv = doubleUtils(lapMesg, 43, Fit.SINT32_INVALID);
        double minlv = doubleUtils(lapMesg, 62, Fit.SINT32_INVALID);
        if (Fit.SINT32_INVALID != avgl) {
            lapVo.setAvgAltitude(avgl);
        }
        if (Fit.SINT32_INVALID != maxlv) {
            lapVo.setMaxAltitude(maxlv);
        }
        if (Fit.SINT32_INVALID != minlv) {
            lapVo.setMinAltitude(minlv);
        }

        // Heart-rate and cadence values are narrowed to short, which keeps the 8-bit unsigned
        // sentinel 255 intact for the comparisons.
        short avghr = (short) ConverseCylingUtils(lapMesg, 15, 0, Fit.UINT8_INVALID);
        short maxhr = (short) ConverseCylingUtils(lapMesg, 16, 0, Fit.UINT8_INVALID);
        short minhr = (short) ConverseCylingUtils(lapMesg, 63, 0, Fit.UINT8_INVALID);
        if (Fit.UINT8_INVALID != avghr) {
            lapVo.setAvgHrm((int) avghr);
        }
        if (Fit.UINT8_INVALID != maxhr) {
            lapVo.setMaxHrm((int) maxhr);
        }

        if (Fit.UINT8_INVALID != minhr) {
            lapVo.setMinHrm((int) minhr);
        }

        short avgcad = (short) ConverseCylingUtils(lapMesg, 17, 0, Fit.UINT8_INVALID);
        short maxcad = (short) ConverseCylingUtils(lapMesg, 18, 0, Fit.UINT8_INVALID);
        if (Fit.UINT8_INVALID != avgcad) {
            lapVo.setAvgCadence((int) avgcad);
        }
        if (Fit.UINT8_INVALID != maxcad) {
            lapVo.setMaxCadence((int) maxcad);
        }
        short avgTemperature = (short) ConverseCylingUtils(lapMesg, 50, 0, Fit.SINT8_INVALID);
        short maxTemperature = (short) ConverseCylingUtils(lapMesg, 51, 0, Fit.SINT8_INVALID);
        short minTemperature = (short) ConverseCylingUtils(lapMesg, 124, 0, Fit.SINT8_INVALID);
        if (Fit.SINT8_INVALID != avgTemperature) {
            lapVo.setAvgTemperature((int) avgTemperature);
        }
        if (Fit.SINT8_INVALID != maxTemperature) {
            lapVo.setMaxTemperature((int) maxTemperature);
        }
        if (Fit.SINT8_INVALID != minTemperature) {
            lapVo.setMinTemperature((int) minTemperature);
        }
        // Vertical speeds use accuracy 8 and grades accuracy 7, all checked against the 16-bit
        // signed sentinel.
        int maxPosVerticalSpeed = (int) ConverseCylingUtils(lapMesg, 55, 8, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxPosVerticalSpeed) {
            lapVo.setMaxPosVerticalSpeed(maxPosVerticalSpeed);
        }
        int maxNegVerticalSpeed = (int) ConverseCylingUtils(lapMesg, 56, 8, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxNegVerticalSpeed) {
            lapVo.setMaxNegVerticalSpeed(maxNegVerticalSpeed);
        }

        int maxPosGrade = (int) ConverseCylingUtils(lapMesg, 48, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxPosGrade) {
            lapVo.setMaxPosGrade(maxPosGrade);
        }
        int avgPosGrade = (int) ConverseCylingUtils(lapMesg, 46, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != avgPosGrade) {
            lapVo.setAvgPosGrade(avgPosGrade);
        }
        int maxNegGrade = (int) ConverseCylingUtils(lapMesg, 49, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxNegGrade) {
            lapVo.setMaxNegGrade(maxNegGrade);
        }

        int avgNegGrade = (int) ConverseCylingUtils(lapMesg, 47, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != avgNegGrade) {
            lapVo.setAvgNegGrade(avgNegGrade);
        }

        // Uphill, downhill and flat distances come from fields 252, 251 and 249, with the same
        // accuracy as the lap distance.
        long uphillDistance = ConverseCylingUtils(lapMesg, 252, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(uphillDistance)) {
            lapVo.setUphillDistance(uphillDistance);
        }
        long downhillDistance = ConverseCylingUtils(lapMesg, 251, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(downhillDistance)) {
            lapVo.setDownhillDistance(downhillDistance);
        }
        long flatDistance = ConverseCylingUtils(lapMesg, 249, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(flatDistance)) {
            lapVo.setFlatDistance(flatDistance);
        }

        return lapVo;
    }

    /**
     * Writes into an existing ConverseCyclingSessionVo instead of creating one, so any field this
     * message leaves unset keeps its earlier value.
     */
    public static void ConverseCyclingSession(SessionMesg sessionMesg, ConverseCyclingSessionVo sessionVo1) {
        int sLat = (int) ConverseCylingUtils(sessionMesg, 3, 2, Fit.SINT32_INVALID);
        int slong = (int) ConverseCylingUtils(sessionMesg, 4, 2, Fit.SINT32_INVALID);
        if (!Fit.SINT32_INVALID.equals(sLat) && !Fit.SINT32_INVALID.equals(slong)) {
            sessionVo1.setsLatitude(MathUtil.lonAndLat(sLat));
            sessionVo1.setsLongitude(MathUtil.lonAndLat(slong));
        }
        // The start time is saved twice, as the start time and as the old start time;
        // getConverseCyclingSessionVo later reads the former.
        long startTime = ConverseCylingUtils(sessionMesg, 2, 1, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(startTime)) {
            sessionVo1.setStartTime(startTime);
            sessionVo1.setOldStartTime(startTime);
        }
        long totalTime = ConverseCylingUtils(sessionMesg, 7, 6, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(totalTime)) {
            sessionVo1.setTotalTime(totalTime);
        }
        long actTime = ConverseCylingUtils(sessionMesg, 8, 6, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(actTime)) {
            sessionVo1.setActivityTime(actTime);
        }
        long distance = ConverseCylingUtils(sessionMesg, 9, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(distance)) {
            sessionVo1.setDistance(distance);
        }

        int maxPosVerticalSpeed = (int) ConverseCylingUtils(sessionMesg, 62, 8, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxPosVerticalSpeed) {
            sessionVo1.setMaxPosVerticalSpeed(maxPosVerticalSpeed);
        }
        int maxNegVerticalSpeed = (int) ConverseCylingUtils(sessionMesg, 63, 8, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxNegVerticalSpeed) {
            sessionVo1.setMaxNegVerticalSpeed(maxNegVerticalSpeed);
        }

        int maxPosGrade = (int) ConverseCylingUtils(sessionMesg, 55, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxPosGrade) {
            sessionVo1.setMaxPosGrade(maxPosGrade);
        }
        int avgPosGrade = (int) ConverseCylingUtils(sessionMesg, 53, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != avgPosGrade) {
            sessionVo1.setAvgPosGrade(avgPosGrade);
        }
        int maxNegGrade = (int) ConverseCylingUtils(sessionMesg, 56, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != maxNegGrade) {
            sessionVo1.setMaxNegGrade(maxNegGrade);
        }

        int avgNegGrade = (int) ConverseCylingUtils(sessionMesg, 54, 7, Fit.SINT16_INVALID);
        if (Fit.SINT16_INVALID != avgNegGrade) {
            sessionVo1.setAvgNegGrade(avgNegGrade);
        }

        // Session zone arrays come from fields 65 and 68 and are copied value by value, as for
        // laps; the heart-rate array is also printed to standard output.
        FieldBase tmpMesg = getFitFieldByFieldNum(sessionMesg, 65);
        if (tmpMesg != null) {
            int tmpInt = tmpMesg.getNumValues();
            long[] dis = new long[tmpInt];
            for (int i = 0; i < tmpInt; i++) {
                dis[i] = (long) string2Double(tmpMesg, i);
            }
            sessionVo1.setHrmZone(dis);
            System.out.println("hrmZone:" + Arrays.toString(dis));
        }
        FieldBase tmpMesg2 = getFitFieldByFieldNum(sessionMesg, 68);
        if (tmpMesg2 != null) {
            int tmpInt = tmpMesg2.getNumValues();
            long[] dis = new long[tmpInt];
            for (int i = 0; i < tmpInt; i++) {
                dis[i] = (long) string2Double(tmpMesg2, i);
            }
            sessionVo1.setPowerZone(dis);
        }
        int calorie = (int) ConverseCylingUtils(sessionMesg, 11, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(calorie)) {
            sessionVo1.setTotalCalories(calorie);
        }
        int asp = (int) ConverseCylingUtils(sessionMesg, 14, 5, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(asp)) {
            sessionVo1.setAvgSpeed(asp);
        }
        int avgpower = (int) ConverseCylingUtils(sessionMesg, 20, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(avgpower)) {
            sessionVo1.setAvgPower(avgpower);
        }
        int maxPower = (int) ConverseCylingUtils(sessionMesg, 21, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(maxPower)) {
            sessionVo1.setMaxPower(maxPower);
        }
        // Only the low 14 bits are kept, then divided by 100 and rounded: 0x8000 | 5234 gives
        // 5234, then 52.34, stored as 52.
        int lrbalance = (int) ConverseCylingUtils(sessionMesg, 37, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(lrbalance)) {
            lrbalance = lrbalance & 0x3fff;
            sessionVo1.setLrBalance(Math.round(lrbalance / 100f));
        }

        int normalizedPower = (int) ConverseCylingUtils(sessionMesg, 34, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(normalizedPower)) {
            sessionVo1.setNormalizedPower(normalizedPower);
        }
        // Intensity factor, training stress score and power-to-weight ratio are doubles, so their
        // sentinel test compares against a Double made from the 16-bit unsigned sentinel; a result
        // of 65535.0 is treated as missing.
        double intensityFactor = doubleUtils(sessionMesg, 36, Fit.UINT16_INVALID);
        if (!Double.valueOf(Fit.UINT16_INVALID).equals(intensityFactor)) {
            sessionVo1.setIntensityFactor(intensityFactor);
        }
        double tss = doubleUtils(sessionMesg, 35, Fit.UINT16_INVALID);
        System.out.println("tss==" + tss);
        if (!Double.valueOf(Fit.UINT16_INVALID).equals(tss)) {
            sessionVo1.setTrainingStressScore(tss);
        }
        int thresholdPower = (int) ConverseCylingUtils(sessionMesg, 45, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(thresholdPower)) {
            sessionVo1.setThresholdPower(thresholdPower);
        }
        // Total work is checked as a 32-bit value but stored narrowed to int.
        long totalWork = ConverseCylingUtils(sessionMesg, 48, 0, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(totalWork)) {
            sessionVo1.setTotalWork((int) totalWork);
        }
        // Core temperatures are truncated to long before the sentinel test, so 65535.0 and
        // anything that truncates to 65535 are left out.
        double avgCoreTemperature = doubleUtils(sessionMesg, 208, Fit.UINT16_INVALID);
        double minCoreTemperature = doubleUtils(sessionMesg, 209, Fit.UINT16_INVALID);
        double maxCoreTemperature = doubleUtils(sessionMesg, 210, Fit.UINT16_INVALID);
        if (Fit.UINT16_INVALID != (long) avgCoreTemperature) {
            sessionVo1.setAvgCoreTemperature(avgCoreTemperature);
        }
        if (Fit.UINT16_INVALID != (long) minCoreTemperature) {
            sessionVo1.setMinCoreTemperature(minCoreTemperature);
        }
        if (Fit.UINT16_INVALID != (long) maxCoreTemperature) {
            sessionVo1.setMaxCoreTemperature(maxCoreTemperature);
        }
        int avgMotorPower = (int) ConverseCylingUtils(sessionMesg, 129, 0, Fit.UINT16_INVALID);
        int maxMotorPower = (int) ConverseCylingUtils(sessionMesg, 130, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(avgMotorPower)) {
            sessionVo1.setAvgMotorPower(avgMotorPower);
        }
        if (!Fit.UINT16_INVALID.equals(maxMotorPower)) {
            sessionVo1.setMaxMotorPower(maxMotorPower);
        }

        int ascent = (int) ConverseCylingUtils(sessionMesg, 22, 0, Fit.UINT16_INVALID);
        int descent = (int) ConverseCylingUtils(sessionMesg, 23, 0, Fit.UINT16_INVALID);
        if (Fit.UINT16_INVALID != ascent) {
            sessionVo1.setAscent(ascent);
        }
        if (Fit.UINT16_INVALID != descent) {
            sessionVo1.setDescent(descent);
        }

        // Average altitude here uses ConverseCylingUtils with accuracy 4 and becomes an int,
        // unlike the lap altitudes.
        int avgl = (int) ConverseCylingUtils(sessionMesg, 49, 4, Fit.SINT32_INVALID);
        if (Fit.SINT32_INVALID != avgl) {
            sessionVo1.setAvgAltitude(avgl);
        }

        short avghr = (short) ConverseCylingUtils(sessionMesg, 16, 0, Fit.UINT8_INVALID);
        if (!Fit.UINT8_INVALID.equals(avghr)) {
            sessionVo1.setAvgHrm((int) avghr);
        }

        short avgcad = (short) ConverseCylingUtils(sessionMesg, 18, 0, Fit.UINT8_INVALID);
        if (!Fit.UINT8_INVALID.equals(avgcad)) {
            sessionVo1.setAvgCadence((int) avgcad);
        }

        short avgTemperature = (short) ConverseCylingUtils(sessionMesg, 57, 0, Fit.SINT8_INVALID);
        short maxTemperature = (short) ConverseCylingUtils(sessionMesg, 58, 0, Fit.SINT8_INVALID);
        short minTemperature = (short) ConverseCylingUtils(sessionMesg, 150, 0, Fit.SINT8_INVALID);

        if (Fit.SINT8_INVALID != avgTemperature) {
            sessionVo1.setAvgTemperature((int) avgTemperature);
        }
        if (Fit.SINT8_INVALID != maxTemperature) {
            sessionVo1.setMaxTemperature((int) maxTemperature);
        }
        if (Fit.SINT8_INVALID != minTemperature) {
            sessionVo1.setMinTemperature((int) minTemperature);
        }

        // Fields 247, 246, 245 and 244 feed the 3, 10, 30 and 60 second average-power setters, and
        // each one is printed whether or not it was set.
        int maxAvgPower3s = (int) ConverseCylingUtils(sessionMesg, 247, 0, Fit.UINT16_INVALID);
        if(!Fit.UINT16_INVALID.equals(maxAvgPower3s)){
            sessionVo1.setMaxAvgPower3s(maxAvgPower3s);
        }
        System.out.println("maxAvgPower3s:"+maxAvgPower3s);
        int maxAvgPower10s = (int) ConverseCylingUtils(sessionMesg, 246, 0, Fit.UINT16_INVALID);
        if(!Fit.UINT16_INVALID.equals(maxAvgPower10s)){
            sessionVo1.setMaxAvgPower10s(maxAvgPower10s);
        }
        System.out.println("maxAvgPower10s:"+maxAvgPower10s);
        int maxAvgPower30s = (int) ConverseCylingUtils(sessionMesg, 245, 0, Fit.UINT16_INVALID);
        if(!Fit.UINT16_INVALID.equals(maxAvgPower30s)){
            sessionVo1.setMaxAvgPower30s(maxAvgPower30s);
        }
        System.out.println("maxAvgPower30s:"+maxAvgPower30s);
        int maxAvgPower60s = (int) ConverseCylingUtils(sessionMesg, 244, 0, Fit.UINT16_INVALID);
        if(!Fit.UINT16_INVALID.equals(maxAvgPower60s)){
            sessionVo1.setMaxAvgPower60s(maxAvgPower60s);
        }
        System.out.println("maxAvgPower60s:"+maxAvgPower60s);

        int totalLaps = (int) ConverseCylingUtils(sessionMesg, 26, 0, Fit.UINT16_INVALID);
        if (!Fit.UINT16_INVALID.equals(totalLaps)) {
            sessionVo1.setTotalLaps(totalLaps);
        }

        long uphillDistance = ConverseCylingUtils(sessionMesg, 252, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(uphillDistance)) {
            sessionVo1.setUphillDistance(uphillDistance);
        }
        long downhillDistance = ConverseCylingUtils(sessionMesg, 251, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(downhillDistance)) {
            sessionVo1.setDownhillDistance(downhillDistance);
        }
        long flatDistance = ConverseCylingUtils(sessionMesg, 249, 3, Fit.UINT32_INVALID);
        if (!Fit.UINT32_INVALID.equals(flatDistance)) {
            sessionVo1.setFlatDistance(flatDistance);
        }
        double powerWeightRatio = doubleUtils(sessionMesg, 243, Fit.UINT16_INVALID);
        if (!Double.valueOf(Fit.UINT16_INVALID).equals(powerWeightRatio)) {
            sessionVo1.setPowerWeightRatio(powerWeightRatio);
        }
        System.out.println("powerWeightRatio:"+powerWeightRatio);
        // Sport and sub sport are read as short and compared against the 8-bit signed sentinel.
        short sport = (short) ConverseCylingUtils(sessionMesg, 5, 0, Fit.SINT8_INVALID);
        short subSport = (short) ConverseCylingUtils(sessionMesg, 6, 0, Fit.SINT8_INVALID);
        if (Fit.SINT8_INVALID != sport) {
            sessionVo1.setSport(sport);
        }
        if (Fit.SINT8_INVALID != subSport) {
            sessionVo1.setSubSport(subSport);
        }
    }

    /**
     * Stores the offset as the field 5 result minus the field 253 result, both read with accuracy
     * 1; for example, 1000028800 and 1000000000 give 28800. It is stored even when either field is
     * missing, in which case the difference includes a sentinel.
     */
    public static void ConverseCyclingActivity(ActivityMesg activityMesg, ConverseCyclingSessionVo sessionVo1) {
        long timestamp = ConverseCylingUtils(activityMesg, 253, 1, Fit.UINT32_INVALID);
        Log.e("Converse", "timestamp==" + timestamp);
        long localTimestamp = ConverseCylingUtils(activityMesg, 5, 1, Fit.UINT32_INVALID);
        Log.e("Converse", "localTimestamp==" + localTimestamp);

        long timeZone = localTimestamp - timestamp;

        sessionVo1.setTimeZone(timeZone);
    }

    /**
     * Sets the session's activity date from the start time and offset that ConverseCyclingSession
     * and ConverseCyclingActivity stored earlier. Offsets between -12 and +14 hours are added to
     * the start time. Any other offset is replaced by AppUtils.getTimeZone, which also becomes the
     * stored offset.
     */
    public static void getConverseCyclingSessionVo(ConverseCyclingSessionVo sessionVo1) {
        long timestamp = sessionVo1.getStartTime();
        long timezone = sessionVo1.getTimeZone();
        Log.e("Converse", "startTime==" + timestamp);
        Log.e("Converse", "timeZone==" + timezone);
        boolean isDefZone = false;
        try {
            // 小于一小时的时区值按分钟处理
            if (Math.abs(timezone) < 3600) {
                // For example, 480 becomes 28800, while 28800 is already at least an hour and
                // stays as it is.
                timezone = 60 * timezone;
            }
            double hourZone = BigDecimalUtils.div(timezone, 3600);
            // The two range tests are complementary, so exactly one adjustment runs unless div
            // throws.
            if (hourZone >= -12 && hourZone <= 14) {
                timestamp += timezone;
            }
            if (hourZone < -12 || hourZone > 14) {
                timestamp += AppUtils.getTimeZone();
                isDefZone = true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.e("Converse", "timeZone111==" + timezone);

        // With the fallback zone, the shifted start time is used as is, with no comparison against
        // the current time.
        if (isDefZone) {
            sessionVo1.setActivityDate(timestamp);
            sessionVo1.setTimeZone(AppUtils.getTimeZone());
        } else {
            // timeZ is the current time in the offset zone and gmTime is the unshifted start time.
            // Both are rendered as UTC text and parsed back in the device zone, so the two Dates
            // compare clock readings.
            Date timeZ = queryZoneTime(timezone);
            Date gmTime = queryGmtTime(sessionVo1.getStartTime() * 1000);
            // If the start reads later than the zone's current time, the activity date becomes the
            // epoch seconds of queryFitZoneTime instead of the shifted start.
            if (gmTime.after(timeZ)) {
                Log.e("Converse", "大于当地日期");
                // 晚于该时区的当前时间时，改用该时区的当前时间
                Date fitZone = queryFitZoneTime(timezone);
                long timestampZone = fitZone.getTime() / 1000;
                Log.e("Converse", "timestampZone111==" + timestampZone);

                sessionVo1.setActivityDate(timestampZone);
            } else {
                sessionVo1.setActivityDate(timestamp);
            }
        }
    }

    /**
     * The parameter holds a millisecond instant here, the start time times 1000. It is formatted
     * as UTC text and parsed back in the device zone, giving a Date whose device-zone fields show
     * the UTC clock; for example, 12:00 UTC parsed on a UTC+8 device is the instant 04:00 UTC.
     */
    public static Date queryGmtTime(long timezone) {
        Date date = new Date();
        SimpleDateFormat sdfM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzm = TimeZone.getTimeZone("GMT+00:00");
        sdfM.setTimeZone(tzm);
        String dateNameM = sdfM.format(timezone);

        SimpleDateFormat sdf2M = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date strDateM = sdf2M.parse(dateNameM);
            return strDateM;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure falls back to the current time, not to the input.
        return date;
    }

    /**
     * 使用活动的时区转换成本地时间
     *
     * @param timestamp
     * @param timeZone
     */
    public static long getRealTime(long timestamp, long timeZone) {
        // Applies the same offset rules as getConverseCyclingSessionVo to a seconds timestamp and
        // returns the result without storing anything. With an in-range offset, a result later
        // than the epoch seconds of queryZoneTime is replaced by the epoch seconds of
        // queryFitZoneTime.
        Log.e("Converse", "startTime==" + timestamp);
        Log.e("Converse", "timeZone==" + timeZone);
        boolean isDefZone = false;
        try {
            // 小于一小时的时区值按分钟处理
            if (Math.abs(timeZone) < 3600) {
                timeZone = 60 * timeZone;
            }
            double hourZone = BigDecimalUtils.div(timeZone, 3600);
            if (hourZone >= -12 && hourZone <= 14) {
                timestamp += timeZone;
            }
            if (hourZone < -12 || hourZone > 14) {
                timestamp += AppUtils.getTimeZone();
                isDefZone = true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Only in-range offsets get the current-time cap; the fallback branch returns its shifted
        // value unchanged.
        if (!isDefZone) {
            Date timeZ = queryZoneTime(timeZone);
            long timest = timeZ.getTime() / 1000;
            Log.e("Converse", "timestamp==" + timest);

            if (timestamp > timest) {
                // 晚于该时区的当前时间时，改用该时区的当前时间
                Date fitZone = queryFitZoneTime(timeZone);
                long timestampZone = fitZone.getTime() / 1000;
                timestamp = timestampZone;
            }
        }
        return timestamp;
    }

    /**
     * Returns the current time moved by the offset in seconds, formatted as UTC text and parsed in
     * the device zone, so its device-zone fields show the offset zone's clock; for example, offset
     * 28800 at 00:00 UTC reads 08:00. A parse failure returns the current time.
     */
    public static Date queryZoneTime(long timezone) {
        Date date = new Date();
        SimpleDateFormat sdfM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzm = TimeZone.getTimeZone("GMT+00:00");
        sdfM.setTimeZone(tzm);
        long timestampM = System.currentTimeMillis();
        long timestampM2 = timestampM + timezone * 1000;
        String dateNameM = sdfM.format((long) (timestampM2));

        SimpleDateFormat sdf2M = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date strDateM = sdf2M.parse(dateNameM);
            return strDateM;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Works like queryZoneTime but formats in the device zone, so outside clock-change hours the
     * round trip yields the current time plus the offset, cut to whole seconds by the pattern. A
     * parse failure returns the current time.
     */
    public static Date queryFitZoneTime(long timezone) {
        Date date = new Date();
        SimpleDateFormat sdfM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestampM = System.currentTimeMillis();
        long timestampM2 = timestampM + timezone * 1000;
        String dateNameM = sdfM.format((long) (timestampM2));

        SimpleDateFormat sdf2M = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date strDateM = sdf2M.parse(dateNameM);
            return strDateM;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
