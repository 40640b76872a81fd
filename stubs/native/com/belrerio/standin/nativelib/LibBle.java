/*
 * Stand-in for lib_ble, the maker's native ride library behind JniBleController, not the library: a
 * Robolectric shadow of JniBleController's native methods only, named in robolectric.properties so
 * that every test and the start command run with it (on the JVM, Robolectric skips the class's
 * System.loadLibrary). It keeps the settings it is given, reads the standard BLE heart-rate,
 * speed/cadence and cycling-power measurements and the phone's position that the app hands on,
 * keeps the ride's time with the phone's clock, fills the app's beans, and writes the ride as a FIT
 * file with Garmin's FIT SDK, handing its bytes to addFitElement / modifyFitElement as it goes.
 */
package com.belrerio.standin.nativelib;

import android.os.SystemClock;

import com.belrerio.mema.ble.sensor.HrmZone;
import com.belrerio.mema.ble.sensor.JniBleController;
import com.belrerio.mema.ble.sensor.PowerZone;
import com.belrerio.mema.ble.sensor.RealtimeBean;
import com.belrerio.mema.ble.sensor.StatisticalBean;
import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.CRC;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgDefinition;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@Implements(JniBleController.class)
public class LibBle {
    private static final int INVALID = 65535;
    private static final int NO_BALANCE = 255;
    private static final int IDLE = 0, RUNNING = 1, PAUSED = 2;

    @RealObject
    private JniBleController real;

    private int mode = 1, weight = 6000, circumference = 2096, ftp;
    private final int[] powerZones = new int[6];
    private final int[] hrZones = new int[4];

    private int hr, cadence, power, balance, speed;
    private boolean wheel;
    private long wheelRevs, crankRevs;
    private int wheelTime, crankTime;
    private double lat, lon;
    private Float altitude;

    private int state, laps;
    private long wall, clock;
    private double startLat = Double.NaN, startLon;
    private final List<Integer> powers = new ArrayList<>();
    private Totals session, lap, lastLap;
    private ByteArrayOutputStream fit;
    private MesgDefinition definition;

    public LibBle() {
        reset();
    }

    private void reset() {
        hr = cadence = power = speed = INVALID;
        balance = NO_BALANCE;
        wheel = false;
        wheelRevs = crankRevs = -1;
        lat = Double.NaN;
        altitude = null;
        state = IDLE;
        powers.clear();
        session = new Totals(-1);
        lap = new Totals(-1);
        lastLap = new Totals(-1);
    }

    @Implementation
    protected synchronized long sensorInit() {
        reset();
        return 0;
    }

    @Implementation
    protected synchronized long sensorUnInit() {
        reset();
        return 0;
    }

    /** The app's 20 ms tick; this stand-in keeps time with the phone's clock instead. */
    @Implementation
    protected void sensorCIITickUpdate(int ticks) {
    }

    @Implementation
    protected synchronized long sensorParametersConfigPZ(PowerZone zone) {
        ftp = ReflectionHelpers.getField(zone, "ftp");
        for (int i = 0; i < powerZones.length; i++) {
            powerZones[i] = ReflectionHelpers.getField(zone, "zone" + (i + 2));
        }
        return 0;
    }

    @Implementation
    protected synchronized long sensorParametersConfigHZ(HrmZone zone) {
        for (int i = 0; i < hrZones.length; i++) {
            hrZones[i] = ReflectionHelpers.getField(zone, "zone" + (i + 2));
        }
        return 0;
    }

    /** Weight in 1/100 kg. */
    @Implementation
    protected synchronized long sensorParametersConfigWeight(int weight) {
        this.weight = weight;
        return 0;
    }

    /** Wheel circumference in mm. */
    @Implementation
    protected synchronized long sensorParametersConfigCircumference(int circumference) {
        this.circumference = circumference;
        return 0;
    }

    /** 0 indoor, 1 outdoor. */
    @Implementation
    protected synchronized long sensorSetMode(int mode) {
        this.mode = mode;
        return 0;
    }

    /** A sensor type that is no longer connected gives no value until it sends again. */
    @Implementation
    protected synchronized long sensorStatusUpdate(int type, boolean connected) {
        if (!connected) {
            if (type == 0) {
                hr = INVALID;
            } else if (type == 4) {
                power = INVALID;
                balance = NO_BALANCE;
            } else if (type >= 1 && type <= 3) {
                cadence = speed = INVALID;
                wheel = false;
                wheelRevs = crankRevs = -1;
            }
        }
        return 0;
    }

    /** What a speed/cadence measurement carries: 1 both, 2 cadence, 3 speed, -1 neither. */
    @Implementation
    protected int getSensorTypeBaseData(int type, byte[] data, int length) {
        if (type != 1 && type != 2 && type != 3) {
            return type;
        }
        int flags = length > 0 ? data[0] & 3 : 0;
        return flags == 3 ? 1 : flags == 2 ? 2 : flags == 1 ? 3 : -1;
    }

    /**
     * 0 heart-rate measurement (2A37), 1-3 speed/cadence measurement (2A5B), 4 cycling-power
     * measurement (2A63), 5 the phone's position (longitude, latitude in 1e-7 degrees, speed in
     * 0.1 km/h), 6 the phone's altitude (bytes 4-7, in 0.1 m).
     */
    @Implementation
    protected synchronized long sensorDataTransfer(int type, byte[] data, int length) {
        switch (type) {
            case 0:
                hr = (data[0] & 1) == 0 ? u8(data, 1) : u16(data, 1);
                break;
            case 1:
            case 2:
            case 3:
                speedAndCadence(data);
                break;
            case 4:
                int flags = u16(data, 0);
                power = (short) u16(data, 2);
                // 1/2 % of the reference pedal; with the left pedal as reference the right's share
                // is kept, marked by bit 7, as the app's balance values are
                balance = (flags & 1) == 0 ? NO_BALANCE
                        : (flags & 2) == 0 ? u8(data, 4) / 2 : 0x80 | (100 - u8(data, 4) / 2);
                break;
            case 5:
                double la = s32(data, 4) / 1e7;
                double lo = s32(data, 0) / 1e7;
                if (!wheel) {
                    if (!Double.isNaN(lat)) {
                        ride(distance(lat, lon, la, lo));
                    }
                    speed = u16(data, 8);
                }
                lat = la;
                lon = lo;
                break;
            case 6:
                altitude = s32(data, 4) / 10f;
                break;
            default:
                break;
        }
        return 0;
    }

    private void speedAndCadence(byte[] data) {
        int i = 1;
        if ((data[0] & 1) != 0) {
            long revs = u16(data, i) | (long) u16(data, i + 2) << 16;
            int time = u16(data, i + 4);
            if (wheelRevs >= 0) {
                double metres = (revs - wheelRevs) * circumference / 1000.0;
                int dt = (time - wheelTime) & 0xFFFF;
                ride(metres);
                speed = dt == 0 ? 0 : (int) Math.round(metres * 1024 / dt * 36);
            }
            wheel = true;
            wheelRevs = revs;
            wheelTime = time;
            i += 6;
        }
        if ((data[0] & 2) != 0) {
            int revs = u16(data, i);
            int time = u16(data, i + 2);
            if (crankRevs >= 0) {
                int dt = (time - crankTime) & 0xFFFF;
                cadence = dt == 0 ? 0 : (int) (((revs - crankRevs) & 0xFFFF) * 60 * 1024L / dt);
            }
            crankRevs = revs;
            crankTime = time;
        }
    }

    /** Distance counts only while the ride runs. */
    private void ride(double metres) {
        if (state == RUNNING) {
            session.distance += metres;
            lap.distance += metres;
        }
    }

    /** 0 starts or resumes, 1 pauses, 2 ends the lap, 3 ends the ride. */
    @Implementation
    protected synchronized long sensorCtrl(int command) {
        long now = SystemClock.elapsedRealtime();
        if (command == 0 && state != RUNNING) {
            if (state == IDLE) {
                begin(now);
            }
            session.run(now);
            lap.run(now);
            state = RUNNING;
            write(event(now, EventType.START));
        } else if (command == 1 && state == RUNNING) {
            pause(now);
        } else if (command == 2 && state != IDLE) {
            lap.stop(now);
            write(summary(new LapMesg(), lap, now));
            lastLap = lap;
            lap = new Totals(now);
            if (state == RUNNING) {
                lap.run(now);
            }
        } else if (command == 3 && state != IDLE) {
            if (state == RUNNING) {
                pause(now);
            }
            end(now);
            state = IDLE;
        }
        return 0;
    }

    private void pause(long now) {
        session.stop(now);
        lap.stop(now);
        state = PAUSED;
        write(event(now, EventType.STOP_ALL));
    }

    /** One second of the ride: its values count and become a record. */
    @Implementation
    protected synchronized void sensorProcessEverySecond() {
        if (state != RUNNING) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (power != INVALID) {
            powers.add(power);
        }
        int p30 = powers.size() < 30 ? INVALID : average(30);
        int zone = 0;
        for (int bound : powerZones) {
            zone += bound > 0 && power != INVALID && power >= bound ? 1 : 0;
        }
        session.second(p30, zone);
        lap.second(p30, zone);
        if (Double.isNaN(startLat) && !Double.isNaN(lat)) {
            startLat = lat;
            startLon = lon;
        }
        RecordMesg record = new RecordMesg();
        record.setTimestamp(time(now));
        if (!Double.isNaN(lat)) {
            record.setPositionLat(semicircles(lat));
            record.setPositionLong(semicircles(lon));
        }
        record.setDistance((float) session.distance);
        if (speed != INVALID) {
            record.setSpeed(speed / 36f);
        }
        if (hr != INVALID) {
            record.setHeartRate((short) hr);
        }
        if (cadence != INVALID) {
            record.setCadence((short) cadence);
        }
        if (power != INVALID) {
            record.setPower(power);
        }
        if (altitude != null) {
            record.setAltitude(altitude);
        }
        write(record);
    }

    @Implementation
    protected synchronized long sensorGetRealtimeData(RealtimeBean bean) {
        set(bean, "speed", speed);
        set(bean, "cadence", cadence);
        set(bean, "hrm", hr);
        set(bean, "power", power);
        set(bean, "power_bal", balance);
        boolean any = power != INVALID && !powers.isEmpty();
        set(bean, "avgP5s", any ? average(5) : INVALID);
        set(bean, "avgP10s", any ? average(10) : INVALID);
        set(bean, "avgP30s", any ? average(30) : INVALID);
        set(bean, "avgP60s", any ? average(60) : INVALID);
        set(bean, "avgP5m", any ? average(300) : INVALID);
        set(bean, "avgP30m", any ? average(1800) : INVALID);
        // W/kg in 1/100
        set(bean, "PWR", power == INVALID || weight <= 0 ? INVALID : power * 10000 / weight);
        return 0;
    }

    @Implementation
    protected synchronized long sensorGetSessionData(StatisticalBean bean) {
        session.fill(bean, SystemClock.elapsedRealtime());
        return 0;
    }

    @Implementation
    protected synchronized long sensorGetLapData(StatisticalBean bean) {
        lap.fill(bean, SystemClock.elapsedRealtime());
        return 0;
    }

    @Implementation
    protected synchronized long sensorGetLastLapData(StatisticalBean bean) {
        lastLap.fill(bean, SystemClock.elapsedRealtime());
        return 0;
    }

    @Implementation
    protected synchronized long sensorGetAllData(RealtimeBean realtime, StatisticalBean sessionBean,
            StatisticalBean lapBean, StatisticalBean lastLapBean) {
        sensorGetRealtimeData(realtime);
        sensorGetSessionData(sessionBean);
        sensorGetLapData(lapBean);
        sensorGetLastLapData(lastLapBean);
        return 0;
    }

    private int average(int seconds) {
        int from = Math.max(0, powers.size() - seconds);
        long sum = 0;
        for (int i = from; i < powers.size(); i++) {
            sum += powers.get(i);
        }
        return (int) (sum / (powers.size() - from));
    }

    /** The ride begins: the FIT file's header (its size is filled in at the end) and file id. */
    private void begin(long now) {
        wall = System.currentTimeMillis();
        clock = now;
        laps = 0;
        powers.clear();
        startLat = Double.NaN;
        session = new Totals(now);
        lap = new Totals(now);
        lastLap = new Totals(-1);
        fit = new ByteArrayOutputStream();
        definition = null;
        int profile = Fit.PROFILE_VERSION;
        emit(new byte[]{14, (byte) Fit.PROTOCOL_VERSION, (byte) profile, (byte) (profile >> 8), 0, 0, 0, 0,
                '.', 'F', 'I', 'T', 0, 0});
        FileIdMesg id = new FileIdMesg();
        id.setType(File.ACTIVITY);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setTimeCreated(time(now));
        write(id);
    }

    /** The ride ends: its last lap, the session and the activity; then the header and the CRC. */
    private void end(long now) {
        write(summary(new LapMesg(), lap, now));
        SessionMesg s = summary(new SessionMesg(), session, now);
        s.setEvent(Event.SESSION);
        s.setEventType(EventType.STOP);
        s.setSport(Sport.CYCLING);
        s.setSubSport(mode == 0 ? SubSport.INDOOR_CYCLING : SubSport.GENERIC);
        s.setFirstLapIndex(0);
        s.setNumLaps(laps);
        if (!Double.isNaN(startLat)) {
            s.setStartPositionLat(semicircles(startLat));
            s.setStartPositionLong(semicircles(startLon));
        }
        write(s);
        ActivityMesg a = new ActivityMesg();
        a.setTimestamp(time(now));
        a.setTotalTimerTime(session.timer(now) / 1000f);
        a.setNumSessions(1);
        a.setType(Activity.MANUAL);
        a.setEvent(Event.ACTIVITY);
        a.setEventType(EventType.STOP);
        long ms = wall + now - clock;
        a.setLocalTimestamp(time(now).getTimestamp() + TimeZone.getDefault().getOffset(ms) / 1000);
        write(a);

        byte[] file = fit.toByteArray();
        int size = file.length - 14;
        int crc = 0;
        for (int i = 0; i < 12; i++) {
            file[i] = i >= 4 && i < 8 ? (byte) (size >> 8 * (i - 4)) : file[i];
            crc = CRC.get16(crc, file[i]);
        }
        file[12] = (byte) crc;
        file[13] = (byte) (crc >> 8);
        for (int i = 4; i < 14; i++) {
            ReflectionHelpers.callInstanceMethod(real, "modifyFitElement",
                    ClassParameter.from(byte.class, file[i]), ClassParameter.from(int.class, i));
        }
        crc = 0;
        for (byte b : file) {
            crc = CRC.get16(crc, b);
        }
        emit(new byte[]{(byte) crc, (byte) (crc >> 8)});
    }

    private EventMesg event(long now, EventType type) {
        EventMesg e = new EventMesg();
        e.setTimestamp(time(now));
        e.setEvent(Event.TIMER);
        e.setEventType(type);
        e.setEventGroup((short) 0);
        return e;
    }

    /** The totals a lap and a session share, by the FIT profile's field names. */
    private <M extends Mesg> M summary(M m, Totals t, long now) {
        if (m instanceof LapMesg) {
            ((LapMesg) m).setMessageIndex(laps++);
            ((LapMesg) m).setEvent(Event.LAP);
            ((LapMesg) m).setEventType(EventType.STOP);
        }
        m.setFieldValue("timestamp", time(now).getTimestamp());
        m.setFieldValue("start_time", time(t.clockStart).getTimestamp());
        m.setFieldValue("total_elapsed_time", (now - t.clockStart) / 1000f);
        m.setFieldValue("total_timer_time", t.timer(now) / 1000f);
        m.setFieldValue("total_distance", (float) t.distance);
        m.setFieldValue("avg_speed", t.timer(now) == 0 ? 0f : (float) (t.distance * 1000 / t.timer(now)));
        m.setFieldValue("max_speed", t.speedMax / 36f);
        if (t.hrN > 0) {
            m.setFieldValue("avg_heart_rate", (short) (t.hrSum / t.hrN));
            m.setFieldValue("max_heart_rate", (short) t.hrMax);
        }
        if (t.cadN > 0) {
            m.setFieldValue("avg_cadence", (short) (t.cadSum / t.cadN));
            m.setFieldValue("max_cadence", (short) t.cadMax);
        }
        if (t.powN > 0) {
            m.setFieldValue("total_calories", (int) (t.work / 1000));
            m.setFieldValue("avg_power", (int) (t.work / t.powN));
            m.setFieldValue("max_power", t.powMax);
        }
        return m;
    }

    /** One message: its definition when it differs from the last one, then its data. */
    private void write(Mesg m) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MesgDefinition d = new MesgDefinition(m);
        if (!d.equals(definition)) {
            d.write(out);
            definition = d;
        }
        m.write(out, d);
        emit(out.toByteArray());
    }

    /** Bytes of the file, handed to the app one by one as the library does. */
    private void emit(byte[] bytes) {
        fit.write(bytes, 0, bytes.length);
        for (byte b : bytes) {
            ReflectionHelpers.callInstanceMethod(real, "addFitElement", ClassParameter.from(byte.class, b));
        }
    }

    private DateTime time(long now) {
        return new DateTime(new Date(wall + now - clock));
    }

    private static int semicircles(double degrees) {
        return (int) Math.round(degrees * (1L << 31) / 180);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static int u8(byte[] d, int i) {
        return d[i] & 0xFF;
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8;
    }

    private static int s32(byte[] d, int i) {
        return u16(d, i) | u16(d, i + 2) << 16;
    }

    private static void set(Object bean, String field, int value) {
        ReflectionHelpers.setField(bean, field, value);
    }

    /** What a session or a lap adds up: its timer, distance and one sample a second. */
    private final class Totals {
        final long clockStart;
        long timer, running = -1, hrSum, hrN, cadSum, cadN, powN, work, balSum, balN;
        double distance, np4Sum;
        int npN, hrMax, cadMax, powMax, speedMax;
        final int[] zones = new int[7];

        Totals(long clockStart) {
            this.clockStart = clockStart;
        }

        void run(long now) {
            running = now;
        }

        void stop(long now) {
            timer = timer(now);
            running = -1;
        }

        long timer(long now) {
            return running < 0 ? timer : timer + now - running;
        }

        void second(int p30, int zone) {
            if (hr != INVALID) {
                hrSum += hr;
                hrN++;
                hrMax = Math.max(hrMax, hr);
            }
            if (cadence != INVALID) {
                cadSum += cadence;
                cadN++;
                cadMax = Math.max(cadMax, cadence);
            }
            if (power != INVALID) {
                work += power;
                powN++;
                powMax = Math.max(powMax, power);
                zones[zone]++;
            }
            if (balance != NO_BALANCE) {
                balSum += balance & 0x7F;
                balN++;
            }
            if (p30 != INVALID) {
                np4Sum += Math.pow(p30, 4);
                npN++;
            }
            if (speed != INVALID) {
                speedMax = Math.max(speedMax, speed);
            }
        }

        void fill(StatisticalBean b, long now) {
            long t = timer(now) / 1000;
            set(b, "activity_time", (int) t);
            set(b, "elapsed_time", clockStart < 0 ? 0 : (int) ((now - clockStart) / 1000));
            set(b, "dist_travelled", (int) distance);
            set(b, "avg_speed", t == 0 ? 0 : (int) Math.round(distance / t * 36));
            set(b, "max_speed", speedMax);
            set(b, "avg_cadence", cadN == 0 ? INVALID : (int) (cadSum / cadN));
            set(b, "max_cadence", cadN == 0 ? INVALID : cadMax);
            set(b, "avg_hrm", hrN == 0 ? INVALID : (int) (hrSum / hrN));
            set(b, "max_hrm", hrN == 0 ? INVALID : hrMax);
            set(b, "avg_bal", balN == 0 ? NO_BALANCE : (balance & 0x80) | (int) (balSum / balN));
            set(b, "avg_power", powN == 0 ? INVALID : (int) (work / powN));
            set(b, "max_power", powN == 0 ? INVALID : powMax);
            set(b, "calories", (int) (work / 1000));
            int np = npN == 0 ? INVALID : (int) Math.round(Math.pow(np4Sum / npN, 0.25));
            boolean rated = np != INVALID && ftp > 0;
            set(b, "NP", np);
            // IF in 1/1000, TSS in 1/10
            set(b, "IF", rated ? np * 1000 / ftp : INVALID);
            set(b, "TSS", rated ? (int) (t * np * (long) np * 1000 / ((long) ftp * ftp * 3600)) : INVALID);
            for (int i = 0; i < zones.length; i++) {
                set(b, "power_zone" + (i + 1), zones[i]);
            }
        }
    }
}
