package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.fit.ConverseCycling;
import com.belrerio.mema.fit.ConverseCyclingLapVo;
import com.belrerio.mema.fit.ConverseCyclingSessionVo;
import com.belrerio.mema.fit.CyclingDataVo;
import com.belrerio.mema.fit.DecodeExample;
import com.belrerio.mema.fit.DecodeHelper;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The FIT decode rules a ride's series and date rest on (import, sync, charts). */
@RunWith(RobolectricTestRunner.class)
public class FitRulesTest {
    /** Seconds of riding (the 6 s pause adds none), metres, 0.1 km/h, and fixes in degrees. */
    @Test
    public void recordsBecomeTheRideSeries() {
        CyclingDataVo ride = new DecodeExample().decodeFitFile("src/test/resources/ride/ride.fit");
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 4L, 5L, 6L, 7L, 8L), ride.getTimeList());
        assertEquals(Long.valueOf(72), ride.getDistanceList().get(9));
        assertEquals(Integer.valueOf(288), ride.getSpeedList().get(9));
        assertEquals(Arrays.asList("47.37063", "8.54", "8", "409.0"), ride.getLatLonList().get(ride.getLatLonList().size() - 1));
    }

    /** Without the activity's local time the phone's zone is used; a start in the future becomes now. */
    @Test
    public void rideDateFallsBackAndIsNeverInTheFuture() {
        ConverseCyclingSessionVo noLocalTime = new ConverseCyclingSessionVo();
        noLocalTime.setStartTime(1714550400L);
        noLocalTime.setTimeZone(4294967295L - 1714550414L);
        ConverseCycling.getConverseCyclingSessionVo(noLocalTime);
        assertEquals(AppUtils.getTimeZone(), noLocalTime.getTimeZone());
        assertEquals(1714550400L + AppUtils.getTimeZone(), noLocalTime.getActivityDate());

        ConverseCyclingSessionVo future = new ConverseCyclingSessionVo();
        long now = System.currentTimeMillis() / 1000;
        future.setStartTime(now + 86400);
        future.setTimeZone(7200);
        ConverseCycling.getConverseCyclingSessionVo(future);
        assertTrue(Math.abs(future.getActivityDate() - (now + 7200)) <= 5);
    }

    /** A record without a timestamp adds no riding time and keeps the last known time. */
    @Test
    public void recordWithoutTimestampAddsNoTime() {
        CyclingDataVo ride = new CyclingDataVo();
        ride.setConverseTime(1714550400L);
        ride.setSeconds(4);
        RecordMesg record = new RecordMesg();
        record.setDistance(10f);
        ConverseCycling.ConverseCyclingRecord(record, ride, new int[5], new int[7], 0);
        assertEquals(Arrays.asList(4L), ride.getTimeList());
        assertEquals(1714550400L, ride.getConverseTime());
    }

    /** A ride without laps gets one lap for the whole ride: 72 m in 9 s riding (14 s in all). */
    @Test
    public void rideWithoutLapsIsOneWholeLap() {
        CyclingDataVo ride = new DecodeExample().decodeFitFile("src/test/resources/ride/ride.fit");
        ride.getCyclingLapList().clear(); // as decoded from a file that holds no lap messages
        FitHelper.fillMotion(new MotionCyclingResponseVoBean(), ride.getSessionVo(), 0, ride);
        ConverseCyclingLapVo lap = ride.getCyclingLapList().get(0);
        assertEquals(72, lap.getDistance());
        assertEquals(288, lap.getAvgSpeed(), 0);
        assertEquals(185, lap.getTotalAvgSpeed(), 0);
    }

    /** A ride's data, cleared and loaded again with a slower ride, as its detail screen does: the slower ride's peak. */
    @Test
    public void reloadedRideDataHasTheNewPeak() {
        RecordData data = new RecordData();
        data.mMotionDetailsResponse = speeds(Arrays.asList(0L, 1L, 2L), Arrays.asList(100, 500, 200));
        data.loadFirstData();
        data.loadOtherData();
        data.clearAllData();
        data.mMotionDetailsResponse = speeds(Arrays.asList(0L, 1L), Arrays.asList(300, 50));
        data.loadFirstData();
        data.loadOtherData();
        assertEquals(300, data.playMaxSpeed);
        assertEquals(0, data.maxSpeedIndex);
    }

    /**
     * A ride to merge, simplified to its ends and its peaks: the first record, without a fix yet,
     * is the fastest; the last, the slowest, is saved once, and the count is what was saved.
     */
    @Test
    public void mergedRideKeepsEachPeakOnce() throws Exception {
        File fit = File.createTempFile("merge", ".fit");
        FileEncoder encoder = new FileEncoder(fit);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        encoder.write(id);
        float[] speeds = {9, 5, 5, 5, 3};
        for (int i = 0; i < speeds.length; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(1000000000L + i));
            record.setDistance(i * 100f);
            record.setSpeed(speeds[i]);
            if (i > 0) { // on a line northwards, 100 m apart
                record.setPositionLat((int) ((47.37 + i * 0.0009) * (1L << 31) / 180));
                record.setPositionLong((int) (8.54 * (1L << 31) / 180));
            }
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setTotalDistance(400f);
        encoder.write(session);
        encoder.close();

        new DecodeHelper().decodeFit(fit.getPath(), 0, 700);
        long user = UserInfoHelper.getInstance().getUserId();
        List<RecordMergeEntity> saved = DbUtils.queryRecordMergeInfo(700, user);
        assertEquals(saved.size(), DbUtils.queryRecordSession(700, user).getCount());
        assertEquals(9, saved.get(0).getSpeed(), 0);
        assertEquals(3, saved.get(saved.size() - 1).getSpeed(), 0);
    }

    /**
     * An indoor ride to merge, with no distance in its records or session and a gear change
     * between its records: it is saved, and its time keeps counting past the shift (4 s at the end).
     */
    @Test
    public void mergedRideWithoutDistanceKeepsTimeAcrossGearChange() throws Exception {
        File fit = File.createTempFile("merge", ".fit");
        FileEncoder encoder = new FileEncoder(fit);
        EventMesg start = new EventMesg();
        start.setTimestamp(new DateTime(1000000000L));
        start.setEvent(Event.TIMER);
        start.setEventType(EventType.START);
        encoder.write(start);
        for (int i = 0; i < 5; i++) {
            if (i == 2) {
                EventMesg shift = new EventMesg();
                shift.setTimestamp(new DateTime(1000000000L + i));
                shift.setEvent(Event.REAR_GEAR_CHANGE);
                shift.setEventType(EventType.MARKER);
                encoder.write(shift);
            }
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(1000000000L + i));
            record.setPower(100 + i * 50);
            encoder.write(record);
        }
        encoder.write(new SessionMesg());
        encoder.close();

        new DecodeHelper().decodeFit(fit.getPath(), 0, 701);
        List<RecordMergeEntity> saved = DbUtils.queryRecordMergeInfo(701, UserInfoHelper.getInstance().getUserId());
        assertEquals(Long.valueOf(4), saved.get(saved.size() - 1).getTimeStamp());
    }

    private static MotionDetailsResponse speeds(List<Long> times, List<Integer> speeds) {
        CyclingRecordResponseVo record = new CyclingRecordResponseVo();
        record.setTimeVos(times);
        record.setSpeedVos(speeds);
        MotionDetailsResponse response = new MotionDetailsResponse();
        response.setCyclingRecordResponseVo(record);
        return response;
    }
}
