/*
 * Maps DeviceInformationEntity objects to the forty-column DEVICE_INFORMATION_ENTITY table. The
 * table mixes a Long key, long user id and time values, nullable text, int settings, and booleans
 * stored as 0 or 1. bindValues sends each field to the statement position one above its Properties
 * ordinal, and both readEntity forms read it from cursor column offset plus that ordinal. For this
 * reason, createTable, Properties, both bind overloads and both read methods must list the columns
 * in one order. Nullable text is bound only when present, while primitives are always bound. The
 * insert path fills in the generated key.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.DeviceInformationEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceInformationEntityDao extends AbstractDao<DeviceInformationEntity, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DEVICE_INFORMATION_ENTITY";

    /**
     * Forty properties with ordinals 0 to 39. Each ordinal is the zero-based column index, and the
     * bind position minus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * userId is a primitive long, so unlike id it is always bound, and its column is NOT NULL.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property ProductNo = new Property(3, String.class, "productNo", false, "PRODUCT_NO");
        public final static Property SerialNum = new Property(4, String.class, "serialNum", false, "SERIAL_NUM");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
        public final static Property Hardware = new Property(6, String.class, "hardware", false, "HARDWARE");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property DeviceUpdate = new Property(8, int.class, "deviceUpdate", false, "DEVICE_UPDATE");
        public final static Property OtaUrl = new Property(9, String.class, "otaUrl", false, "OTA_URL");
        /**
         * Properties whose names contain underscores, such as New_version, Ble_version, Gd_version
         * and Call_msg_state, keep the field names as spelled. Their getters and setters use the
         * same spelling.
         */
        public final static Property New_version = new Property(10, String.class, "new_version", false, "NEW_VERSION");
        public final static Property MessageCh = new Property(11, String.class, "messageCh", false, "MESSAGE_CH");
        public final static Property MessageEn = new Property(12, String.class, "messageEn", false, "MESSAGE_EN");
        public final static Property Ble_version = new Property(13, String.class, "ble_version", false, "BLE_VERSION");
        public final static Property Gd_version = new Property(14, String.class, "gd_version", false, "GD_VERSION");
        public final static Property BleUrl = new Property(15, String.class, "bleUrl", false, "BLE_URL");
        public final static Property GdUrl = new Property(16, String.class, "gdUrl", false, "GD_URL");
        /**
         * The stored column name is IS_GDUPDATE_OK; raw SQL must use that spelling, not the
         * property name.
         */
        public final static Property IsGDUpdateOk = new Property(17, boolean.class, "isGDUpdateOk", false, "IS_GDUPDATE_OK");
        public final static Property HasPair = new Property(18, boolean.class, "hasPair", false, "HAS_PAIR");
        public final static Property IsConnectDev = new Property(19, boolean.class, "isConnectDev", false, "IS_CONNECT_DEV");
        public final static Property HasSetLanguage = new Property(20, boolean.class, "hasSetLanguage", false, "HAS_SET_LANGUAGE");
        public final static Property DeleteSwitch = new Property(21, int.class, "deleteSwitch", false, "DELETE_SWITCH");
        public final static Property Call_msg_state = new Property(22, int.class, "call_msg_state", false, "CALL_MSG_STATE");
        public final static Property DeviceSerialNumber = new Property(23, int.class, "deviceSerialNumber", false, "DEVICE_SERIAL_NUMBER");
        public final static Property DrinkWaterEnable = new Property(24, int.class, "drinkWaterEnable", false, "DRINK_WATER_ENABLE");
        public final static Property DrinkWaterTimeSwitch = new Property(25, int.class, "drinkWaterTimeSwitch", false, "DRINK_WATER_TIME_SWITCH");
        public final static Property DrinkWaterTime = new Property(26, int.class, "drinkWaterTime", false, "DRINK_WATER_TIME");
        public final static Property DrinkWaterDistance = new Property(27, int.class, "drinkWaterDistance", false, "DRINK_WATER_DISTANCE");
        public final static Property MaintainTimeSwitch = new Property(28, int.class, "maintainTimeSwitch", false, "MAINTAIN_TIME_SWITCH");
        public final static Property MaintainTime = new Property(29, int.class, "maintainTime", false, "MAINTAIN_TIME");
        public final static Property MaintainDistanceSwitch = new Property(30, int.class, "maintainDistanceSwitch", false, "MAINTAIN_DISTANCE_SWITCH");
        public final static Property MaintainDistance = new Property(31, int.class, "maintainDistance", false, "MAINTAIN_DISTANCE");
        public final static Property LapAddress = new Property(32, String.class, "lapAddress", false, "LAP_ADDRESS");
        public final static Property LastRouteE1 = new Property(33, String.class, "lastRouteE1", false, "LAST_ROUTE_E1");
        public final static Property RouteNo = new Property(34, String.class, "routeNo", false, "ROUTE_NO");
        public final static Property RouteUrl = new Property(35, String.class, "routeUrl", false, "ROUTE_URL");
        /**
         * showTime is a primitive long. It is bound and read as a long, so values beyond the int
         * range are kept intact.
         */
        public final static Property ShowTime = new Property(36, long.class, "showTime", false, "SHOW_TIME");
        public final static Property LastLogPath = new Property(37, String.class, "lastLogPath", false, "LAST_LOG_PATH");
        public final static Property IsFirstAdd = new Property(38, boolean.class, "isFirstAdd", false, "IS_FIRST_ADD");
        /**
         * The last ordinal, 39, which follows IS_FIRST_ADD everywhere. A new column would take
         * ordinal 40 and bind position 41.
         */
        public final static Property DrinkWaterDistanceSwitch = new Property(39, int.class, "drinkWaterDistanceSwitch", false, "DRINK_WATER_DISTANCE_SWITCH");
    }

    public DeviceInformationEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * The form DaoSession uses; it passes itself as the owning session.
     */
    public DeviceInformationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS so repeat calls leave an existing table as it is. The
     * trailing comment on each column line gives that column's ordinal and field.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String fields become nullable TEXT. Primitive int, long and boolean fields become
        // INTEGER NOT NULL, with booleans stored as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFORMATION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"PRODUCT_NO\" TEXT," + // 3: productNo
                "\"SERIAL_NUM\" TEXT," + // 4: serialNum
                "\"VERSION\" TEXT," + // 5: version
                "\"HARDWARE\" TEXT," + // 6: hardware
                "\"PASSWORD\" TEXT," + // 7: password
                "\"DEVICE_UPDATE\" INTEGER NOT NULL ," + // 8: deviceUpdate
                "\"OTA_URL\" TEXT," + // 9: otaUrl
                "\"NEW_VERSION\" TEXT," + // 10: new_version
                "\"MESSAGE_CH\" TEXT," + // 11: messageCh
                "\"MESSAGE_EN\" TEXT," + // 12: messageEn
                "\"BLE_VERSION\" TEXT," + // 13: ble_version
                "\"GD_VERSION\" TEXT," + // 14: gd_version
                "\"BLE_URL\" TEXT," + // 15: bleUrl
                "\"GD_URL\" TEXT," + // 16: gdUrl
                "\"IS_GDUPDATE_OK\" INTEGER NOT NULL ," + // 17: isGDUpdateOk
                "\"HAS_PAIR\" INTEGER NOT NULL ," + // 18: hasPair
                "\"IS_CONNECT_DEV\" INTEGER NOT NULL ," + // 19: isConnectDev
                "\"HAS_SET_LANGUAGE\" INTEGER NOT NULL ," + // 20: hasSetLanguage
                "\"DELETE_SWITCH\" INTEGER NOT NULL ," + // 21: deleteSwitch
                "\"CALL_MSG_STATE\" INTEGER NOT NULL ," + // 22: call_msg_state
                "\"DEVICE_SERIAL_NUMBER\" INTEGER NOT NULL ," + // 23: deviceSerialNumber
                "\"DRINK_WATER_ENABLE\" INTEGER NOT NULL ," + // 24: drinkWaterEnable
                "\"DRINK_WATER_TIME_SWITCH\" INTEGER NOT NULL ," + // 25: drinkWaterTimeSwitch
                "\"DRINK_WATER_TIME\" INTEGER NOT NULL ," + // 26: drinkWaterTime
                "\"DRINK_WATER_DISTANCE\" INTEGER NOT NULL ," + // 27: drinkWaterDistance
                "\"MAINTAIN_TIME_SWITCH\" INTEGER NOT NULL ," + // 28: maintainTimeSwitch
                "\"MAINTAIN_TIME\" INTEGER NOT NULL ," + // 29: maintainTime
                "\"MAINTAIN_DISTANCE_SWITCH\" INTEGER NOT NULL ," + // 30: maintainDistanceSwitch
                "\"MAINTAIN_DISTANCE\" INTEGER NOT NULL ," + // 31: maintainDistance
                "\"LAP_ADDRESS\" TEXT," + // 32: lapAddress
                "\"LAST_ROUTE_E1\" TEXT," + // 33: lastRouteE1
                "\"ROUTE_NO\" TEXT," + // 34: routeNo
                "\"ROUTE_URL\" TEXT," + // 35: routeUrl
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 36: showTime
                "\"LAST_LOG_PATH\" TEXT," + // 37: lastLogPath
                "\"IS_FIRST_ADD\" INTEGER NOT NULL ," + // 38: isFirstAdd
                "\"DRINK_WATER_DISTANCE_SWITCH\" INTEGER NOT NULL );"); // 39: drinkWaterDistanceSwitch
    }

    /**
     * Without ifExists, dropping a missing table fails.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFORMATION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInformationEntity entity) {
        // The statement may still carry values from an earlier entity. Clearing first means every
        // text field skipped below is written as NULL rather than as a stale value.
        stmt.clearBindings();

        // A null id leaves position 1 NULL so SQLite assigns the AUTOINCREMENT key on insert; an
        // id that is set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally at position 2, which matches ordinal 1.
        stmt.bindLong(2, entity.getUserId());

        // From here on, each text field is bound only when non-null. For example, a null productNo
        // leaves position 4 NULL.
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(4, productNo);
        }

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(5, serialNum);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }

        String hardware = entity.getHardware();
        if (hardware != null) {
            stmt.bindString(7, hardware);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        // deviceUpdate sits between two runs of text fields, so its position 9 comes from ordinal
        // 8, not from a count of earlier binds.
        stmt.bindLong(9, entity.getDeviceUpdate());

        String otaUrl = entity.getOtaUrl();
        if (otaUrl != null) {
            stmt.bindString(10, otaUrl);
        }

        String new_version = entity.getNew_version();
        if (new_version != null) {
            stmt.bindString(11, new_version);
        }

        String messageCh = entity.getMessageCh();
        if (messageCh != null) {
            stmt.bindString(12, messageCh);
        }

        String messageEn = entity.getMessageEn();
        if (messageEn != null) {
            stmt.bindString(13, messageEn);
        }

        String ble_version = entity.getBle_version();
        if (ble_version != null) {
            stmt.bindString(14, ble_version);
        }

        String gd_version = entity.getGd_version();
        if (gd_version != null) {
            stmt.bindString(15, gd_version);
        }

        String bleUrl = entity.getBleUrl();
        if (bleUrl != null) {
            stmt.bindString(16, bleUrl);
        }

        String gdUrl = entity.getGdUrl();
        if (gdUrl != null) {
            stmt.bindString(17, gdUrl);
        }
        // The four booleans go in as 1L for true and 0L for false, at positions 18 to 21.
        stmt.bindLong(18, entity.getIsGDUpdateOk() ? 1L : 0L);
        stmt.bindLong(19, entity.getHasPair() ? 1L : 0L);
        stmt.bindLong(20, entity.getIsConnectDev() ? 1L : 0L);
        stmt.bindLong(21, entity.getHasSetLanguage() ? 1L : 0L);
        // Positions 22 to 32 carry the eleven int settings, each bound even when zero.
        stmt.bindLong(22, entity.getDeleteSwitch());
        stmt.bindLong(23, entity.getCall_msg_state());
        stmt.bindLong(24, entity.getDeviceSerialNumber());
        stmt.bindLong(25, entity.getDrinkWaterEnable());
        stmt.bindLong(26, entity.getDrinkWaterTimeSwitch());
        stmt.bindLong(27, entity.getDrinkWaterTime());
        stmt.bindLong(28, entity.getDrinkWaterDistance());
        stmt.bindLong(29, entity.getMaintainTimeSwitch());
        stmt.bindLong(30, entity.getMaintainTime());
        stmt.bindLong(31, entity.getMaintainDistanceSwitch());
        stmt.bindLong(32, entity.getMaintainDistance());

        String lapAddress = entity.getLapAddress();
        if (lapAddress != null) {
            stmt.bindString(33, lapAddress);
        }

        String lastRouteE1 = entity.getLastRouteE1();
        if (lastRouteE1 != null) {
            stmt.bindString(34, lastRouteE1);
        }

        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(35, routeNo);
        }

        String routeUrl = entity.getRouteUrl();
        if (routeUrl != null) {
            stmt.bindString(36, routeUrl);
        }
        // showTime is bound as a full long at position 37.
        stmt.bindLong(37, entity.getShowTime());

        String lastLogPath = entity.getLastLogPath();
        if (lastLogPath != null) {
            stmt.bindString(38, lastLogPath);
        }
        // isFirstAdd uses the same 1/0 encoding at position 39, and the last int field takes
        // position 40.
        stmt.bindLong(39, entity.getIsFirstAdd() ? 1L : 0L);
        stmt.bindLong(40, entity.getDrinkWaterDistanceSwitch());
    }

    /**
     * Same bindings for Android's SQLiteStatement. Any column change must be made here and in the
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInformationEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(4, productNo);
        }

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(5, serialNum);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }

        String hardware = entity.getHardware();
        if (hardware != null) {
            stmt.bindString(7, hardware);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        stmt.bindLong(9, entity.getDeviceUpdate());

        String otaUrl = entity.getOtaUrl();
        if (otaUrl != null) {
            stmt.bindString(10, otaUrl);
        }

        String new_version = entity.getNew_version();
        if (new_version != null) {
            stmt.bindString(11, new_version);
        }

        String messageCh = entity.getMessageCh();
        if (messageCh != null) {
            stmt.bindString(12, messageCh);
        }

        String messageEn = entity.getMessageEn();
        if (messageEn != null) {
            stmt.bindString(13, messageEn);
        }

        String ble_version = entity.getBle_version();
        if (ble_version != null) {
            stmt.bindString(14, ble_version);
        }

        String gd_version = entity.getGd_version();
        if (gd_version != null) {
            stmt.bindString(15, gd_version);
        }

        String bleUrl = entity.getBleUrl();
        if (bleUrl != null) {
            stmt.bindString(16, bleUrl);
        }

        String gdUrl = entity.getGdUrl();
        if (gdUrl != null) {
            stmt.bindString(17, gdUrl);
        }
        stmt.bindLong(18, entity.getIsGDUpdateOk() ? 1L : 0L);
        stmt.bindLong(19, entity.getHasPair() ? 1L : 0L);
        stmt.bindLong(20, entity.getIsConnectDev() ? 1L : 0L);
        stmt.bindLong(21, entity.getHasSetLanguage() ? 1L : 0L);
        stmt.bindLong(22, entity.getDeleteSwitch());
        stmt.bindLong(23, entity.getCall_msg_state());
        stmt.bindLong(24, entity.getDeviceSerialNumber());
        stmt.bindLong(25, entity.getDrinkWaterEnable());
        stmt.bindLong(26, entity.getDrinkWaterTimeSwitch());
        stmt.bindLong(27, entity.getDrinkWaterTime());
        stmt.bindLong(28, entity.getDrinkWaterDistance());
        stmt.bindLong(29, entity.getMaintainTimeSwitch());
        stmt.bindLong(30, entity.getMaintainTime());
        stmt.bindLong(31, entity.getMaintainDistanceSwitch());
        stmt.bindLong(32, entity.getMaintainDistance());

        String lapAddress = entity.getLapAddress();
        if (lapAddress != null) {
            stmt.bindString(33, lapAddress);
        }

        String lastRouteE1 = entity.getLastRouteE1();
        if (lastRouteE1 != null) {
            stmt.bindString(34, lastRouteE1);
        }

        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(35, routeNo);
        }

        String routeUrl = entity.getRouteUrl();
        if (routeUrl != null) {
            stmt.bindString(36, routeUrl);
        }
        stmt.bindLong(37, entity.getShowTime());

        String lastLogPath = entity.getLastLogPath();
        if (lastLogPath != null) {
            stmt.bindString(38, lastLogPath);
        }
        stmt.bindLong(39, entity.getIsFirstAdd() ? 1L : 0L);
        stmt.bindLong(40, entity.getDrinkWaterDistanceSwitch());
    }

    /**
     * Reads only the key column, found at offset, where this entity's columns begin in the cursor
     * row; a NULL key gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInformationEntity readEntity(Cursor cursor, int offset) {
        // Values are passed positionally, so the order must match the DeviceInformationEntity
        // constructor's parameters exactly. Text columns map SQL NULL to null, and NOT NULL
        // columns are read directly. A boolean reads as true for any nonzero stored value; for
        // example, 2 gives true and only 0 gives false.
        DeviceInformationEntity entity = new DeviceInformationEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.getShort(offset + 17) != 0,
            cursor.getShort(offset + 18) != 0,
            cursor.getShort(offset + 19) != 0,
            cursor.getShort(offset + 20) != 0,
            cursor.getInt(offset + 21),
            cursor.getInt(offset + 22),
            cursor.getInt(offset + 23),
            cursor.getInt(offset + 24),
            cursor.getInt(offset + 25),
            cursor.getInt(offset + 26),
            cursor.getInt(offset + 27),
            cursor.getInt(offset + 28),
            cursor.getInt(offset + 29),
            cursor.getInt(offset + 30),
            cursor.getInt(offset + 31),
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32),
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33),
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34),
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35),
            cursor.getLong(offset + 36),
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37),
            cursor.getShort(offset + 38) != 0,
            cursor.getInt(offset + 39)
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance, including its id, with the row's values.
     * Text fields become null wherever their column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, DeviceInformationEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSerialNum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHardware(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceUpdate(cursor.getInt(offset + 8));
        entity.setOtaUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNew_version(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessageCh(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMessageEn(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBle_version(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGd_version(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBleUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGdUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Boolean columns are read as short and compared with zero, which reverses the 1L/0L
        // encoding used when binding.
        entity.setIsGDUpdateOk(cursor.getShort(offset + 17) != 0);
        entity.setHasPair(cursor.getShort(offset + 18) != 0);
        entity.setIsConnectDev(cursor.getShort(offset + 19) != 0);
        entity.setHasSetLanguage(cursor.getShort(offset + 20) != 0);
        entity.setDeleteSwitch(cursor.getInt(offset + 21));
        entity.setCall_msg_state(cursor.getInt(offset + 22));
        entity.setDeviceSerialNumber(cursor.getInt(offset + 23));
        entity.setDrinkWaterEnable(cursor.getInt(offset + 24));
        entity.setDrinkWaterTimeSwitch(cursor.getInt(offset + 25));
        entity.setDrinkWaterTime(cursor.getInt(offset + 26));
        entity.setDrinkWaterDistance(cursor.getInt(offset + 27));
        entity.setMaintainTimeSwitch(cursor.getInt(offset + 28));
        entity.setMaintainTime(cursor.getInt(offset + 29));
        entity.setMaintainDistanceSwitch(cursor.getInt(offset + 30));
        entity.setMaintainDistance(cursor.getInt(offset + 31));
        entity.setLapAddress(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setLastRouteE1(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setRouteNo(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setRouteUrl(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        // getLong matches the long property; getInt here would cut off larger values.
        entity.setShowTime(cursor.getLong(offset + 36));
        entity.setLastLogPath(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setIsFirstAdd(cursor.getShort(offset + 38) != 0);
        entity.setDrinkWaterDistanceSwitch(cursor.getInt(offset + 39));
    }

    /**
     * Writes the generated row id into the entity and returns it. For example, an insert that
     * lands in row 12 leaves getId() returning 12.
     */
    @Override
    protected final Long updateKeyAfterInsert(DeviceInformationEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has no id yet.
     */
    @Override
    public Long getKey(DeviceInformationEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity. It is true once an id is set, whether by the caller or by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(DeviceInformationEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Declares that entity instances may be changed after creation, which the id write-back after
     * insert relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
