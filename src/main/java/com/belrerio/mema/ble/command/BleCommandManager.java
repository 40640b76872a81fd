/*
 * Builds the byte frames of the older settings commands, each one as a new CommandEntity. Every
 * public factory passes a scope, a sub id and payload bytes to entity, which adds the three-byte
 * header. Numbers wider than a byte go out big-endian. The class keeps no state, and every cast to
 * byte keeps only the low 8 bits of its value.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.bean.CommandEntity;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 旧协议（A001）设置指令。
 * Frames follow the old commands of this package: scope, length of what follows, sub id, payload.
 * Scope 0x03 is the user profile, 0x05 the paired sensors, 0x06 the phone notifications.
 * In scope 0x05 the sub ids 0x05..0x08 are the Di2 search, shift search and crank commands
 * (SearchDi2Cmd, SearchShiftCmd, ReadPowerCrankLenCmd, SetPowerCrankLenCmd); the ones made here are
 * chosen beside them: 0x01 delete, 0x02 name, 0x03 wheel, 0x04 calibrate, 0x09 lock, 0x0A B1
 * reconnect, 0x0B tail light, 0x0C radar, 0x0D bike light, 0x0E search, 0x0F add (0x10 is the
 * device's report of a paired sensor, read in OldDeviceHelper).
 */
public class BleCommandManager {
    private static final int SCOPE_USER = 0x03;
    private static final int SCOPE_SENSOR = 0x05;
    private static final int SCOPE_NOTIFY = 0x06;

    /**
     * The frame is [scope, payload.length + 1, sub, payload...], where the length also counts the
     * sub id; for example, entity(0x05, 0x09, 7, 1) gives 05 03 09 07 01.
     */
    private static CommandEntity entity(int scope, int sub, byte... payload) {
        byte[] data = new byte[payload.length + 3];
        data[0] = (byte) scope;
        data[1] = (byte) (payload.length + 1);
        data[2] = (byte) sub;
        System.arraycopy(payload, 0, data, 3, payload.length);
        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(data);
        return commandEntity;
    }

    /**
     * Writes the most significant byte first, so 0x12345678 gives 12 34 56 78.
     */
    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    //设置设备UTC时间，秒
    public static CommandEntity currentTime(long seconds) {
        // Narrowing the long to int keeps only the low 32 bits of seconds.
        return entity(SCOPE_USER, 0x01, int32((int) seconds));
    }

    //用户信息：性别、身高cm、体重kg、生日
    public static CommandEntity userInfo(int gender, int height, int weight, int year, int month, int day) {
        // Year fills two bytes, high byte first, so 1990 (0x07C6) goes out as 07 C6; each of the
        // other fields gets one byte.
        return entity(SCOPE_USER, 0x02, (byte) gender, (byte) height, (byte) weight,
                (byte) (year >> 8), (byte) year, (byte) month, (byte) day);
    }

    //心率区间：select 0 最大心率，1 储备心率
    public static CommandEntity hrSetting(int type, int select, int max, int reserve,
                                          int zone1, int zone2, int zone3, int zone4, int zone5) {
        return entity(SCOPE_USER, 0x03, (byte) type, (byte) select, (byte) max, (byte) reserve,
                (byte) zone1, (byte) zone2, (byte) zone3, (byte) zone4, (byte) zone5);
    }

    //功率区间：FTP 与 7 个区间下限，各两字节
    public static CommandEntity powerSettings(int ftp, int zone1, int zone2, int zone3, int zone4,
                                              int zone5, int zone6, int zone7) {
        // Each value becomes a high byte and a low byte, so the payload is always 16 bytes; ftp
        // 250 goes out as 00 FA.
        int[] values = {ftp, zone1, zone2, zone3, zone4, zone5, zone6, zone7};
        byte[] payload = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            payload[i * 2] = (byte) (values[i] >> 8);
            payload[i * 2 + 1] = (byte) values[i];
        }
        return entity(SCOPE_USER, 0x04, payload);
    }

    //查询保养、补水累计时间
    public static CommandEntity getSummeryTime() {
        return entity(SCOPE_USER, 0x05);
    }

    //消息推送：类型、标题、内容（UTF-8，调用方已截断）
    public static CommandEntity sendNotificationMessage(int type, String title, String content) {
        // The payload is [title length, title, content length, content], with lengths counted in
        // UTF-8 bytes, and type becomes the sub id. Title "Hi" with content "Yo" gives 02 48 69 02
        // 59 6F. A null string throws at getBytes.
        byte[] t = title.getBytes(StandardCharsets.UTF_8);
        byte[] c = content.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[t.length + c.length + 2];
        payload[0] = (byte) t.length;
        System.arraycopy(t, 0, payload, 1, t.length);
        payload[t.length + 1] = (byte) c.length;
        System.arraycopy(c, 0, payload, t.length + 2, c.length);
        return entity(SCOPE_NOTIFY, type, payload);
    }

    //删除传感器：个数，各传感器id
    public static CommandEntity deleteSensor(List<Integer> sensorKeys) {
        // The payload is a count byte followed by one byte per key: keys [3, 8] give 02 03 08, and
        // an empty list gives just 00. A null entry throws when it is unboxed.
        byte[] payload = new byte[sensorKeys.size() + 1];
        payload[0] = (byte) sensorKeys.size();
        for (int i = 0; i < sensorKeys.size(); i++) {
            payload[i + 1] = (byte) (int) sensorKeys.get(i);
        }
        return entity(SCOPE_SENSOR, 0x01, payload);
    }

    //搜索传感器
    public static CommandEntity searchSensor() {
        return entity(SCOPE_SENSOR, 0x0E);
    }

    //添加传感器：个数，各传感器id
    public static CommandEntity addSensor(List<Integer> sensorKeys) {
        // Uses the same count-then-keys payload as deleteSensor, under sub id 0x0F.
        byte[] payload = new byte[sensorKeys.size() + 1];
        payload[0] = (byte) sensorKeys.size();
        for (int i = 0; i < sensorKeys.size(); i++) {
            payload[i + 1] = (byte) (int) sensorKeys.get(i);
        }
        return entity(SCOPE_SENSOR, 0x0F, payload);
    }

    public static CommandEntity setSensorName(int sensorKey, String name) {
        // The name length counts UTF-8 bytes, so a character that takes three bytes adds 3.
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[n.length + 2];
        payload[0] = (byte) sensorKey;
        payload[1] = (byte) n.length;
        System.arraycopy(n, 0, payload, 2, n.length);
        return entity(SCOPE_SENSOR, 0x02, payload);
    }

    //轮径，mm
    public static CommandEntity SetSensorValue(int sensorKey, int wheel) {
        // Key 2 with wheel 2096 gives the payload 02 00 00 08 30.
        byte[] w = int32(wheel);
        return entity(SCOPE_SENSOR, 0x03, (byte) sensorKey, w[0], w[1], w[2], w[3]);
    }

    //功率计校准
    public static CommandEntity adjustPower(int sensorKey) {
        return entity(SCOPE_SENSOR, 0x04, (byte) sensorKey);
    }

    public static CommandEntity openLock(int sensorKey) {
        // openLock and closeLock differ only in the last byte: 1 opens and 0 closes.
        return entity(SCOPE_SENSOR, 0x09, (byte) sensorKey, (byte) 1);
    }

    public static CommandEntity closeLock(int sensorKey) {
        return entity(SCOPE_SENSOR, 0x09, (byte) sensorKey, (byte) 0);
    }

    public static CommandEntity setReconnectB1Sensor(SensorValueBean bean) {
        // Only the sensor key is read from the bean; a trailing 1 here asks for a reconnect, and
        // the 0 in setDisconnectB1Sensor asks for a disconnect.
        return entity(SCOPE_SENSOR, 0x0A, (byte) bean.getSensorKey(), (byte) 1);
    }

    public static CommandEntity setDisconnectB1Sensor(SensorValueBean bean) {
        return entity(SCOPE_SENSOR, 0x0A, (byte) bean.getSensorKey(), (byte) 0);
    }

    //尾灯：灯效、转向、刹车、同步
    public static CommandEntity setCutEyeSensor(SensorValueBean bean) {
        // After the key and lighting mode, the three booleans follow as 0/1 bytes in the order
        // turn, stop, sync.
        return entity(SCOPE_SENSOR, 0x0B, (byte) bean.getSensorKey(), (byte) bean.getLightingMode(),
                flag(bean.isTurn()), flag(bean.isStop()), flag(bean.isSync()));
    }

    //雷达：激光模式、告警显示方式、告警显示、告警声音
    public static CommandEntity setRadarSensor(SensorValueBean bean) {
        return entity(SCOPE_SENSOR, 0x0C, (byte) bean.getSensorKey(), (byte) bean.getLaserMode(),
                (byte) bean.getWarnShowMode(), (byte) bean.getWarnState(), (byte) bean.getWarnVoiceState());
    }

    public static CommandEntity setBikeLightSensor(SensorValueBean bean) {
        return entity(SCOPE_SENSOR, 0x0D, (byte) bean.getSensorKey(), (byte) bean.getBikeLightMode());
    }

    /**
     * This is the same 0/1 encoding that the lock and reconnect commands write as literals.
     */
    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }
}
