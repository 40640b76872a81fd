/*
 * Decodes a FIT file into one CyclingDataVo by registering as six typed listeners on a FIT SDK
 * broadcaster. decodeFitFile resets the per-file state and loads the zone bounds, and then the
 * decoder calls the onMesg methods in file order. Timer events set the flags that the next record
 * reads, records and laps build up the result, and session, activity and time-in-zone messages
 * fill in its summary. These callbacks share the instance's fields, so one instance can run only
 * one decode at a time.
 */
package com.belrerio.mema.fit;

import android.util.Log;

import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.utils.UserInfoHelper;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.EventType;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.TimeInZoneMesg;
import com.garmin.fit.TimeInZoneMesgListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 FIT 文件为 CyclingDataVo（记录、分圈、汇总）。
 * Heart-rate and power samples are zoned with the user's zones from the database.
 */
public class DecodeExample implements RecordMesgListener, LapMesgListener, SessionMesgListener,
        ActivityMesgListener, EventMesgListener, TimeInZoneMesgListener {
    private static final String TAG = "DecodeExample";

    private CyclingDataVo cyclingDataVo;
    /**
     * Not cleared between decodes. A missing zone row leaves zeros on a fresh instance, or the
     * previous decode's bounds on a reused one.
     */
    private final int[] hrArr = new int[5];
    private final int[] powerArr = new int[7];
    /**
     * A timer stop sets stopped. resumed becomes true at the next start and is used up by the next
     * record.
     */
    private boolean stopped;
    private boolean resumed;

    /**
     * Returns null when the file cannot be read or holds no records.
     */
    public CyclingDataVo decodeFitFile(String path) {
        cyclingDataVo = new CyclingDataVo();
        // Flags are cleared on every call, so a reused instance does not carry timer state from
        // one file into the next.
        stopped = false;
        resumed = false;
        loadZones();
        Decode decode = new Decode();
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
        // The casts choose an addListener overload, which would otherwise be ambiguous because
        // this class implements all six listener types.
        broadcaster.addListener((RecordMesgListener) this);
        broadcaster.addListener((LapMesgListener) this);
        broadcaster.addListener((SessionMesgListener) this);
        broadcaster.addListener((ActivityMesgListener) this);
        broadcaster.addListener((EventMesgListener) this);
        broadcaster.addListener((TimeInZoneMesgListener) this);
        try (InputStream in = new FileInputStream(path)) {
            // The broadcaster acts as both the message listener and the definition listener, so
            // each decoded message reaches its onMesg below before read returns.
            decode.read(in, broadcaster, broadcaster);
        } catch (IOException e) {
            Log.e(TAG, "open " + path, e);
            return null;
        } catch (FitRuntimeException e) {
            // what was read before the error is kept
            Log.e(TAG, "decode " + path, e);
        }
        // This check also runs after a partial decode, so a file cut off before its first record
        // still yields null.
        if (cyclingDataVo.getTimeList().isEmpty()) {
            return null;
        }
        ConverseCycling.getConverseCyclingSessionVo(cyclingDataVo.getSessionVo());
        return cyclingDataVo;
    }

    /**
     * hrArr: top of zone 1, then the lower bounds of zones 2-5; powerArr likewise for 7 zones.
     */
    private void loadZones() {
        long userId = UserInfoHelper.getInstance().getUserId();
        HeartZoneEntity hr = DbUtils.queryHeartZoneEntity(userId);
        if (hr != null) {
            // Select 0 picks the max-heart-rate bounds, and any other value picks the reserve
            // bounds.
            boolean max = hr.getSelect() == 0;
            hrArr[1] = max ? hr.getMaxZoneValue2() : hr.getReserveZoneValue2();
            hrArr[2] = max ? hr.getMaxZoneValue3() : hr.getReserveZoneValue3();
            hrArr[3] = max ? hr.getMaxZoneValue4() : hr.getReserveZoneValue4();
            hrArr[4] = max ? hr.getMaxZoneValue5() : hr.getReserveZoneValue5();
            // Derived from the zone 2 bound: a value of 120 makes 119 the top of zone 1.
            // powerArr[0] follows the same rule.
            hrArr[0] = hrArr[1] - 1;
        }
        PowerZoneEntity power = DbUtils.queryPowerZoneEntity(userId);
        if (power != null) {
            powerArr[1] = power.getZoneValue2();
            powerArr[2] = power.getZoneValue3();
            powerArr[3] = power.getZoneValue4();
            powerArr[4] = power.getZoneValue5();
            powerArr[5] = power.getZoneValue6();
            powerArr[6] = power.getZoneValue7();
            powerArr[0] = powerArr[1] - 1;
        }
    }

    @Override
    public void onMesg(RecordMesg mesg) {
        // The first record, and the first after a timer stop, start the clock without adding the
        // gap before them.
        boolean restart = resumed || cyclingDataVo.getConverseTime() == 0;
        // The resumed flag is passed as 1 or 0. converseTime is updated only after this call, so
        // this record is converted against the previous value, which is 0 for the first record.
        ConverseCycling.ConverseCyclingRecord(mesg, cyclingDataVo, hrArr, powerArr, resumed ? 1 : 0);
        // A record without a timestamp leaves converseTime at 0 at the start, so the next record
        // is again treated as the first one.
        if (restart && mesg.getTimestamp() != null) {
            cyclingDataVo.setConverseTime(Utils.fitRealTimestamp(mesg.getTimestamp().getTimestamp()));
        }
        resumed = false;
    }

    @Override
    public void onMesg(EventMesg mesg) {
        if (mesg.getEvent() != Event.TIMER || mesg.getEventType() == null) {
            return;
        }
        if (mesg.getEventType() == EventType.START) {
            // A start counts as a resume only after a stop. STOP then START sets resumed, START
            // then START does not, and two STOPs before one START still give a single resume.
            resumed = stopped;
            stopped = false;
        } else if (mesg.getEventType() == EventType.STOP || mesg.getEventType() == EventType.STOP_ALL) {
            stopped = true;
        }
    }

    @Override
    public void onMesg(LapMesg mesg) {
        cyclingDataVo.getCyclingLapList().add(ConverseCycling.ConverseCyclingLap(mesg));
    }

    @Override
    public void onMesg(SessionMesg mesg) {
        // Session and activity messages both write into the same sessionVo, in the order they
        // appear.
        ConverseCycling.ConverseCyclingSession(mesg, cyclingDataVo.getSessionVo());
    }

    @Override
    public void onMesg(ActivityMesg mesg) {
        ConverseCycling.ConverseCyclingActivity(mesg, cyclingDataVo.getSessionVo());
    }

    @Override
    public void onMesg(TimeInZoneMesg mesg) {
        Integer ref = mesg.getReferenceMesg();
        // Only time-in-zone messages that reference the session are used. All others are skipped.
        if (ref == null || ref != MesgNum.SESSION) {
            return;
        }
        // Boundaries are replaced only when the message holds at least one, so an empty array
        // never clears values already set.
        if (mesg.getNumHrZoneHighBoundary() > 0) {
            cyclingDataVo.setHrZoneHighBoundary(mesg.getHrZoneHighBoundary());
        }
        if (mesg.getNumPowerZoneHighBoundary() > 0) {
            cyclingDataVo.setPowerZoneHighBoundary(mesg.getPowerZoneHighBoundary());
        }
    }
}
