/*
 * Maps LedSensorEntity objects to rows of the LED_SENSOR_ENTITY SQLite table and back, for use by
 * the greenDAO base class it extends. Properties fixes each field's ordinal and column name.
 * createTable lays the columns out in that same order. bindValues writes each field to statement
 * parameter ordinal + 1, and both readEntity methods read cursor column offset + ordinal. These
 * four orderings must stay aligned, so a new field has to go in at the same position in each. The
 * id is a nullable Long, so an entity can be inserted without one and receive the
 * database-assigned id afterwards.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LedSensorEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type lets the id be null before an entity is first inserted, which hasKey and
 * updateKeyAfterInsert build on.
 */
public class LedSensorEntityDao extends AbstractDao<LedSensorEntity, Long> {

    /**
     * Must equal the table name written out literally in createTable and dropTable, since those
     * statements do not use this constant.
     */
    public static final String TABLENAME = "LED_SENSOR_ENTITY";

    /**
     * Properties of entity LedSensorEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, field type, field name, primary-key flag and column name.
         * Only Id has the flag set, and its column is named _id rather than ID.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property SensorName = new Property(3, String.class, "sensorName", false, "SENSOR_NAME");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Battery = new Property(5, int.class, "battery", false, "BATTERY");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property ProductNo = new Property(7, String.class, "productNo", false, "PRODUCT_NO");
        public final static Property DeviceUpdate = new Property(8, int.class, "deviceUpdate", false, "DEVICE_UPDATE");
        public final static Property OtaUrl = new Property(9, String.class, "otaUrl", false, "OTA_URL");
        public final static Property PlayMode = new Property(10, int.class, "playMode", false, "PLAY_MODE");
        public final static Property SmartTurn = new Property(11, int.class, "smartTurn", false, "SMART_TURN");
        public final static Property SmartAeb = new Property(12, int.class, "smartAeb", false, "SMART_AEB");
        public final static Property AutoSleep = new Property(13, int.class, "autoSleep", false, "AUTO_SLEEP");
        /**
         * byte[] fields map to BLOB columns and, unlike the int fields, may be null both in memory
         * and in the table.
         */
        public final static Property DataShow = new Property(14, byte[].class, "dataShow", false, "DATA_SHOW");
        public final static Property PlayImageUrl = new Property(15, String.class, "playImageUrl", false, "PLAY_IMAGE_URL");
        /**
         * boolean fields have no column type of their own; they are stored in INTEGER NOT NULL
         * columns as 1 or 0 (see bindValues and readEntity).
         */
        public final static Property IsManualDisconnect = new Property(16, boolean.class, "isManualDisconnect", false, "IS_MANUAL_DISCONNECT");
        public final static Property SerialNum = new Property(17, String.class, "serialNum", false, "SERIAL_NUM");
        public final static Property ShowFileName = new Property(18, String.class, "showFileName", false, "SHOW_FILE_NAME");
        public final static Property IsSyncOk = new Property(19, boolean.class, "isSyncOk", false, "IS_SYNC_OK");
        public final static Property FileArr = new Property(20, byte[].class, "fileArr", false, "FILE_ARR");
        public final static Property ShowPos = new Property(21, int.class, "showPos", false, "SHOW_POS");
        public final static Property IsLongNotConnect = new Property(22, boolean.class, "isLongNotConnect", false, "IS_LONG_NOT_CONNECT");
        public final static Property IsShowTip = new Property(23, boolean.class, "isShowTip", false, "IS_SHOW_TIP");
        public final static Property New_version = new Property(24, String.class, "new_version", false, "NEW_VERSION");
        public final static Property EnDesc = new Property(25, String.class, "enDesc", false, "EN_DESC");
        public final static Property ChDesc = new Property(26, String.class, "chDesc", false, "CH_DESC");


        /**
         * Ordinals run without a gap from 0 to 32. A new property would take ordinal 33, bind
         * index 34 and cursor column offset + 33.
         */
        public final static Property OffSync = new Property(27, int.class, "offSync", false, "OFF_SYNC");
        public final static Property IsConnectDev = new Property(28, boolean.class, "isConnectDev", false, "IS_CONNECT_DEV");
        public final static Property VoiceEnable = new Property(29, int.class, "voiceEnable", false, "VOICE_ENABLE");
        public final static Property ShockEnable = new Property(30, int.class, "shockEnable", false, "SHOCK_ENABLE");

        public final static Property ScreenEnable = new Property(31, int.class, "screenEnable", false, "SCREEN_ENABLE");
        public final static Property NightMode = new Property(32, int.class, "nightMode", false, "NIGHT_MODE");
    }


    public LedSensorEntityDao(DaoConfig config) {
        super(config);
    }

    public LedSensorEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Object-typed fields (Long id, String, byte[]) get nullable columns, while primitive
        // long, int and boolean fields get NOT NULL, matching bindValues always binding the
        // primitives. AUTOINCREMENT on _id keeps SQLite from handing out the id of a deleted row
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"LED_SENSOR_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"SENSOR_NAME\" TEXT," + // 3: sensorName
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"BATTERY\" INTEGER NOT NULL ," + // 5: battery
                "\"VERSION\" TEXT," + // 6: version
                "\"PRODUCT_NO\" TEXT," + // 7: productNo
                "\"DEVICE_UPDATE\" INTEGER NOT NULL ," + // 8: deviceUpdate
                "\"OTA_URL\" TEXT," + // 9: otaUrl
                "\"PLAY_MODE\" INTEGER NOT NULL ," + // 10: playMode
                "\"SMART_TURN\" INTEGER NOT NULL ," + // 11: smartTurn
                "\"SMART_AEB\" INTEGER NOT NULL ," + // 12: smartAeb
                "\"AUTO_SLEEP\" INTEGER NOT NULL ," + // 13: autoSleep
                "\"DATA_SHOW\" BLOB," + // 14: dataShow
                "\"PLAY_IMAGE_URL\" TEXT," + // 15: playImageUrl
                "\"IS_MANUAL_DISCONNECT\" INTEGER NOT NULL ," + // 16: isManualDisconnect
                "\"SERIAL_NUM\" TEXT," + // 17: serialNum
                "\"SHOW_FILE_NAME\" TEXT," + // 18: showFileName
                "\"IS_SYNC_OK\" INTEGER NOT NULL ," + // 19: isSyncOk
                "\"FILE_ARR\" BLOB," + // 20: fileArr
                "\"SHOW_POS\" INTEGER NOT NULL ," + // 21: showPos
                "\"IS_LONG_NOT_CONNECT\" INTEGER NOT NULL ," + // 22: isLongNotConnect
                "\"IS_SHOW_TIP\" INTEGER NOT NULL ," + // 23: isShowTip
                "\"NEW_VERSION\" TEXT," + // 24: new_version
                "\"EN_DESC\" TEXT," + // 25: enDesc
                "\"CH_DESC\" TEXT," + // 26: chDesc
                "\"OFF_SYNC\" INTEGER NOT NULL ," + // 27: offSync
                "\"IS_CONNECT_DEV\" INTEGER NOT NULL ," + // 28: isConnectDev
                "\"VOICE_ENABLE\" INTEGER NOT NULL ," + // 29: voiceEnable
                "\"SHOCK_ENABLE\" INTEGER NOT NULL ," + // 30: shockEnable
                "\"SCREEN_ENABLE\" INTEGER NOT NULL ," + // 31: screenEnable
                "\"NIGHT_MODE\" INTEGER NOT NULL );"); // 32: nightMode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LED_SENSOR_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills the parameters of an insert or update statement. Parameters are 1-based, so each field
     * goes to its property ordinal + 1; for example, nightMode (ordinal 32) is bound at index 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LedSensorEntity entity) {
        // A reused statement keeps its bindings until cleared. Clearing first leaves every
        // parameter NULL, so a null field skipped below is written as NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which on insert lets SQLite pick the next _id.
        // updateKeyAfterInsert then copies that value into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String sensorName = entity.getSensorName();
        if (sensorName != null) {
            stmt.bindString(4, sensorName);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getBattery());

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(8, productNo);
        }
        stmt.bindLong(9, entity.getDeviceUpdate());

        String otaUrl = entity.getOtaUrl();
        if (otaUrl != null) {
            stmt.bindString(10, otaUrl);
        }
        stmt.bindLong(11, entity.getPlayMode());
        stmt.bindLong(12, entity.getSmartTurn());
        stmt.bindLong(13, entity.getSmartAeb());
        stmt.bindLong(14, entity.getAutoSleep());

        byte[] dataShow = entity.getDataShow();
        if (dataShow != null) {
            stmt.bindBlob(15, dataShow);
        }

        String playImageUrl = entity.getPlayImageUrl();
        if (playImageUrl != null) {
            stmt.bindString(16, playImageUrl);
        }
        // The boolean is stored as 1L or 0L in the INTEGER column.
        stmt.bindLong(17, entity.getIsManualDisconnect() ? 1L : 0L);

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(18, serialNum);
        }

        String showFileName = entity.getShowFileName();
        if (showFileName != null) {
            stmt.bindString(19, showFileName);
        }
        stmt.bindLong(20, entity.getIsSyncOk() ? 1L : 0L);

        byte[] fileArr = entity.getFileArr();
        if (fileArr != null) {
            stmt.bindBlob(21, fileArr);
        }
        stmt.bindLong(22, entity.getShowPos());
        stmt.bindLong(23, entity.getIsLongNotConnect() ? 1L : 0L);
        stmt.bindLong(24, entity.getIsShowTip() ? 1L : 0L);

        String new_version = entity.getNew_version();
        if (new_version != null) {
            stmt.bindString(25, new_version);
        }

        String enDesc = entity.getEnDesc();
        if (enDesc != null) {
            stmt.bindString(26, enDesc);
        }

        String chDesc = entity.getChDesc();
        if (chDesc != null) {
            stmt.bindString(27, chDesc);
        }
        stmt.bindLong(28, entity.getOffSync());
        stmt.bindLong(29, entity.getIsConnectDev() ? 1L : 0L);
        stmt.bindLong(30, entity.getVoiceEnable());
        stmt.bindLong(31, entity.getShockEnable());
        stmt.bindLong(32, entity.getScreenEnable());
        // Index 33 is the last parameter, one for each of the 33 columns created by createTable.
        stmt.bindLong(33, entity.getNightMode());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement. Both overloads must bind the same indices the same way, or a row's stored
     * values would depend on which path wrote it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LedSensorEntity entity) {
        // The same clearing step is needed here, for the same reason: skipped null fields must end
        // up NULL.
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

        String sensorName = entity.getSensorName();
        if (sensorName != null) {
            stmt.bindString(4, sensorName);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getBattery());

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(8, productNo);
        }
        stmt.bindLong(9, entity.getDeviceUpdate());

        String otaUrl = entity.getOtaUrl();
        if (otaUrl != null) {
            stmt.bindString(10, otaUrl);
        }
        stmt.bindLong(11, entity.getPlayMode());
        stmt.bindLong(12, entity.getSmartTurn());
        stmt.bindLong(13, entity.getSmartAeb());
        stmt.bindLong(14, entity.getAutoSleep());

        byte[] dataShow = entity.getDataShow();
        if (dataShow != null) {
            stmt.bindBlob(15, dataShow);
        }

        String playImageUrl = entity.getPlayImageUrl();
        if (playImageUrl != null) {
            stmt.bindString(16, playImageUrl);
        }
        stmt.bindLong(17, entity.getIsManualDisconnect() ? 1L : 0L);

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(18, serialNum);
        }

        String showFileName = entity.getShowFileName();
        if (showFileName != null) {
            stmt.bindString(19, showFileName);
        }
        stmt.bindLong(20, entity.getIsSyncOk() ? 1L : 0L);

        byte[] fileArr = entity.getFileArr();
        if (fileArr != null) {
            stmt.bindBlob(21, fileArr);
        }
        stmt.bindLong(22, entity.getShowPos());
        stmt.bindLong(23, entity.getIsLongNotConnect() ? 1L : 0L);
        stmt.bindLong(24, entity.getIsShowTip() ? 1L : 0L);

        String new_version = entity.getNew_version();
        if (new_version != null) {
            stmt.bindString(25, new_version);
        }

        String enDesc = entity.getEnDesc();
        if (enDesc != null) {
            stmt.bindString(26, enDesc);
        }

        String chDesc = entity.getChDesc();
        if (chDesc != null) {
            stmt.bindString(27, chDesc);
        }
        stmt.bindLong(28, entity.getOffSync());
        stmt.bindLong(29, entity.getIsConnectDev() ? 1L : 0L);
        stmt.bindLong(30, entity.getVoiceEnable());
        stmt.bindLong(31, entity.getShockEnable());
        stmt.bindLong(32, entity.getScreenEnable());
        // Keep this list in step with the other overload when adding or reordering fields.
        stmt.bindLong(33, entity.getNightMode());
    }

    /**
     * Reads only the primary key, from the first column of this entity's block in the cursor. The
     * isNull check turns a NULL _id into null instead of the 0 that getLong would return.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from a cursor row whose columns for this table start at offset. With
     * offset 0 userId comes from column 1; with offset 5 it comes from column 6. Nullable columns
     * are checked with isNull so they come back as null, while NOT NULL primitive columns are read
     * directly.
     */
    @Override
    public LedSensorEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in ordinal order, so they must match the constructor's
        // parameter order field for field. Booleans are read as getShort != 0, so any nonzero
        // stored value means true.
        LedSensorEntity entity = new LedSensorEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // macAddress
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sensorName
                cursor.getInt(offset + 4), // status
                cursor.getInt(offset + 5), // battery
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // version
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // productNo
                cursor.getInt(offset + 8), // deviceUpdate
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // otaUrl
                cursor.getInt(offset + 10), // playMode
                cursor.getInt(offset + 11), // smartTurn
                cursor.getInt(offset + 12), // smartAeb
                cursor.getInt(offset + 13), // autoSleep
                cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // dataShow
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // playImageUrl
                cursor.getShort(offset + 16) != 0, // isManualDisconnect
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // serialNum
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // showFileName
                cursor.getShort(offset + 19) != 0, // isSyncOk
                cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // fileArr
                cursor.getInt(offset + 21), // showPos
                cursor.getShort(offset + 22) != 0, // isLongNotConnect
                cursor.getShort(offset + 23) != 0, // isShowTip
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // new_version
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // enDesc
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // chDesc
                cursor.getInt(offset + 27), // offSync
                cursor.getShort(offset + 28) != 0, // isConnectDev
                cursor.getInt(offset + 29), // voiceEnable
                cursor.getInt(offset + 30), // shockEnable
                cursor.getInt(offset + 31), // screenEnable
                cursor.getInt(offset + 32) // nightMode
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place from the row at offset, setting every field
     * including the id. Unsaved in-memory changes to this instance are overwritten.
     */
    @Override
    public void readEntity(Cursor cursor, LedSensorEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSensorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setBattery(cursor.getInt(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProductNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceUpdate(cursor.getInt(offset + 8));
        entity.setOtaUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlayMode(cursor.getInt(offset + 10));
        entity.setSmartTurn(cursor.getInt(offset + 11));
        entity.setSmartAeb(cursor.getInt(offset + 12));
        entity.setAutoSleep(cursor.getInt(offset + 13));
        entity.setDataShow(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
        entity.setPlayImageUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Any nonzero value reads as true, which covers the 1 written by bindValues.
        entity.setIsManualDisconnect(cursor.getShort(offset + 16) != 0);
        entity.setSerialNum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setShowFileName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIsSyncOk(cursor.getShort(offset + 19) != 0);
        entity.setFileArr(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setShowPos(cursor.getInt(offset + 21));
        entity.setIsLongNotConnect(cursor.getShort(offset + 22) != 0);
        entity.setIsShowTip(cursor.getShort(offset + 23) != 0);
        entity.setNew_version(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEnDesc(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setChDesc(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setOffSync(cursor.getInt(offset + 27));
        entity.setIsConnectDev(cursor.getShort(offset + 28) != 0);
        entity.setVoiceEnable(cursor.getInt(offset + 29));
        entity.setShockEnable(cursor.getInt(offset + 30));
        entity.setScreenEnable(cursor.getInt(offset + 31));
        entity.setNightMode(cursor.getInt(offset + 32));
    }

    /**
     * Receives the rowid returned by an insert. Because _id is an INTEGER PRIMARY KEY, the rowid
     * is the _id value: an entity inserted with a null id that gets rowid 42 has 42 written back,
     * and later saves address row 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(LedSensorEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(LedSensorEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, whether the caller set it or updateKeyAfterInsert wrote it
     * back.
     */
    @Override
    public boolean hasKey(LedSensorEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true declares that entities of this type accept setter updates, which
     * updateKeyAfterInsert and the in-place readEntity rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
