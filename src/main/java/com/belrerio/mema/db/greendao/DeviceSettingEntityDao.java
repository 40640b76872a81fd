/*
 * Maps DeviceSettingEntity objects to rows of the DEVICE_SETTING_ENTITY SQLite table for
 * greenDAO's AbstractDao, which calls these hooks for every insert, update and query. An entity is
 * written by binding its sixteen fields to statement parameters 1 to 16 and rebuilt by reading
 * cursor columns 0 to 15 from a caller-given offset, so column order, Property ordinals, parameter
 * numbers and offsets must stay aligned. Only id, macAddress, callEnable and msgEnable may be
 * NULL; every other column is NOT NULL and backed by a primitive field. The Long id is the key and
 * receives the rowid after an insert.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.DeviceSettingEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceSettingEntityDao extends AbstractDao<DeviceSettingEntity, Long> {

    public static final String TABLENAME = "DEVICE_SETTING_ENTITY";

    /**
     * The ordinal in each Property must equal the column's position. callEnable and msgEnable use
     * Integer.class because their columns accept NULL, while the remaining settings use int.class
     * and map to NOT NULL columns.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property CallEnable = new Property(3, Integer.class, "callEnable", false, "CALL_ENABLE");
        public final static Property MsgEnable = new Property(4, Integer.class, "msgEnable", false, "MSG_ENABLE");
        public final static Property MaintainTime = new Property(5, int.class, "maintainTime", false, "MAINTAIN_TIME");
        public final static Property MaintainDistanceSwitch = new Property(6, int.class, "maintainDistanceSwitch", false, "MAINTAIN_DISTANCE_SWITCH");
        public final static Property MaintainDistance = new Property(7, int.class, "maintainDistance", false, "MAINTAIN_DISTANCE");
        public final static Property CommonMaintainDistanceSwitch = new Property(8, int.class, "commonMaintainDistanceSwitch", false, "COMMON_MAINTAIN_DISTANCE_SWITCH");
        public final static Property CommonMaintainDistance = new Property(9, int.class, "commonMaintainDistance", false, "COMMON_MAINTAIN_DISTANCE");
        public final static Property Altitude = new Property(10, int.class, "altitude", false, "ALTITUDE");
        public final static Property InformationSwitch = new Property(11, int.class, "informationSwitch", false, "INFORMATION_SWITCH");
        public final static Property Odo = new Property(12, int.class, "odo", false, "ODO");
        public final static Property SelectLanguage = new Property(13, int.class, "selectLanguage", false, "SELECT_LANGUAGE");
        public final static Property Sound = new Property(14, int.class, "sound", false, "SOUND");
        public final static Property TimeType = new Property(15, int.class, "timeType", false, "TIME_TYPE");
    }

    public DeviceSettingEntityDao(DaoConfig config) {
        super(config);
    }

    public DeviceSettingEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order here defines the cursor positions used by readEntity. The NOT NULL columns from
     * MAINTAIN_TIME through TIME_TYPE correspond to primitive int fields, which can never be null
     * when bound. ifNotExists adds "IF NOT EXISTS " so a repeated call does not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_SETTING_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"CALL_ENABLE\" INTEGER," + // 3: callEnable
                "\"MSG_ENABLE\" INTEGER," + // 4: msgEnable
                "\"MAINTAIN_TIME\" INTEGER NOT NULL ," + // 5: maintainTime
                "\"MAINTAIN_DISTANCE_SWITCH\" INTEGER NOT NULL ," + // 6: maintainDistanceSwitch
                "\"MAINTAIN_DISTANCE\" INTEGER NOT NULL ," + // 7: maintainDistance
                "\"COMMON_MAINTAIN_DISTANCE_SWITCH\" INTEGER NOT NULL ," + // 8: commonMaintainDistanceSwitch
                "\"COMMON_MAINTAIN_DISTANCE\" INTEGER NOT NULL ," + // 9: commonMaintainDistance
                "\"ALTITUDE\" INTEGER NOT NULL ," + // 10: altitude
                "\"INFORMATION_SWITCH\" INTEGER NOT NULL ," + // 11: informationSwitch
                "\"ODO\" INTEGER NOT NULL ," + // 12: odo
                "\"SELECT_LANGUAGE\" INTEGER NOT NULL ," + // 13: selectLanguage
                "\"SOUND\" INTEGER NOT NULL ," + // 14: sound
                "\"TIME_TYPE\" INTEGER NOT NULL );"); // 15: timeType
    }

    /**
     * With ifExists false, dropping a missing table raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_SETTING_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceSettingEntity entity) {
        // Clearing is required because null fields below are left unbound; otherwise a reused
        // statement would carry the previous entity's value into that parameter instead of NULL.
        stmt.clearBindings();

        // Parameters are 1-based, one above the Property ordinal. An unset id binds NULL, so
        // AUTOINCREMENT chooses the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        // A null callEnable leaves parameter 4 as NULL, and readEntity later returns null for it
        // via isNull, so "not set" survives a round trip distinctly from 0.
        Integer callEnable = entity.getCallEnable();
        if (callEnable != null) {
            stmt.bindLong(4, callEnable);
        }

        Integer msgEnable = entity.getMsgEnable();
        if (msgEnable != null) {
            stmt.bindLong(5, msgEnable);
        }
        // These int getters are widened to long and always bound. An unset field stores 0, because
        // the primitive defaults to 0 and the columns are NOT NULL. For example, maintainTime 0 is
        // written as 0 and read back as 0.
        stmt.bindLong(6, entity.getMaintainTime());
        stmt.bindLong(7, entity.getMaintainDistanceSwitch());
        stmt.bindLong(8, entity.getMaintainDistance());
        stmt.bindLong(9, entity.getCommonMaintainDistanceSwitch());
        stmt.bindLong(10, entity.getCommonMaintainDistance());
        stmt.bindLong(11, entity.getAltitude());
        stmt.bindLong(12, entity.getInformationSwitch());
        stmt.bindLong(13, entity.getOdo());
        stmt.bindLong(14, entity.getSelectLanguage());
        stmt.bindLong(15, entity.getSound());
        stmt.bindLong(16, entity.getTimeType());
    }

    /**
     * Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; both must
     * be changed together when a column is added or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceSettingEntity entity) {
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

        Integer callEnable = entity.getCallEnable();
        if (callEnable != null) {
            stmt.bindLong(4, callEnable);
        }

        Integer msgEnable = entity.getMsgEnable();
        if (msgEnable != null) {
            stmt.bindLong(5, msgEnable);
        }
        stmt.bindLong(6, entity.getMaintainTime());
        stmt.bindLong(7, entity.getMaintainDistanceSwitch());
        stmt.bindLong(8, entity.getMaintainDistance());
        stmt.bindLong(9, entity.getCommonMaintainDistanceSwitch());
        stmt.bindLong(10, entity.getCommonMaintainDistance());
        stmt.bindLong(11, entity.getAltitude());
        stmt.bindLong(12, entity.getInformationSwitch());
        stmt.bindLong(13, entity.getOdo());
        stmt.bindLong(14, entity.getSelectLanguage());
        stmt.bindLong(15, entity.getSound());
        stmt.bindLong(16, entity.getTimeType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset holds _id. A NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceSettingEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 15. Only the four nullable columns go through isNull.
        // The rest are read with getInt directly, which relies on the NOT NULL constraints set in
        // createTable.
        DeviceSettingEntity entity = new DeviceSettingEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6),
            cursor.getInt(offset + 7),
            cursor.getInt(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12),
            cursor.getInt(offset + 13),
            cursor.getInt(offset + 14),
            cursor.getInt(offset + 15)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceSettingEntity entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the
        // constructor-based readEntity above; both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallEnable(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMsgEnable(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMaintainTime(cursor.getInt(offset + 5));
        entity.setMaintainDistanceSwitch(cursor.getInt(offset + 6));
        entity.setMaintainDistance(cursor.getInt(offset + 7));
        entity.setCommonMaintainDistanceSwitch(cursor.getInt(offset + 8));
        entity.setCommonMaintainDistance(cursor.getInt(offset + 9));
        entity.setAltitude(cursor.getInt(offset + 10));
        entity.setInformationSwitch(cursor.getInt(offset + 11));
        entity.setOdo(cursor.getInt(offset + 12));
        entity.setSelectLanguage(cursor.getInt(offset + 13));
        entity.setSound(cursor.getInt(offset + 14));
        entity.setTimeType(cursor.getInt(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceSettingEntity entity, long rowId) {
        // Copies the new rowId into the entity so later update and delete calls can address the
        // row. For example, the first insert into an empty table yields rowId 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceSettingEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceSettingEntity entity) {
        // Requires a non-null entity because getId is called directly. Returns false for an entity
        // whose id was never set or assigned by an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable, which the key write-back and the in-place
        // readEntity overload depend on.
        return true;
    }

}
