/*
 * Saves and loads SensorEntity objects in the SENSOR_ENTITY table through greenDAO's AbstractDao.
 * bindValues copies eight fields into statement parameters 1 to 8, turning the isBikeTrainer
 * boolean into 1 or 0, and readEntity reads cursor columns offset to offset+7 and turns that
 * number back into a boolean. Property ordinals, CREATE TABLE order, bind indexes and cursor
 * offsets are positional and must change together.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SensorEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SensorEntityDao extends AbstractDao<SensorEntity, Long> {

    public static final String TABLENAME = "SENSOR_ENTITY";

    /**
     * Each ordinal is both the zero-based cursor column and one less than the bind index;
     * IsBikeTrainer, with ordinal 7, is read at offset+7 and bound at index 8.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property SensorName = new Property(3, String.class, "sensorName", false, "SENSOR_NAME");
        public final static Property SensorType = new Property(4, int.class, "sensorType", false, "SENSOR_TYPE");
        public final static Property ConnectStatus = new Property(5, int.class, "connectStatus", false, "CONNECT_STATUS");
        public final static Property WheelValue = new Property(6, int.class, "wheelValue", false, "WHEEL_VALUE");
        public final static Property IsBikeTrainer = new Property(7, boolean.class, "isBikeTrainer", false, "IS_BIKE_TRAINER");
    }

    public SensorEntityDao(DaoConfig config) {
        super(config);
    }

    public SensorEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite has no boolean column type, so IS_BIKE_TRAINER is an INTEGER NOT NULL holding 0
        // or 1. MAC_ADDRESS and SENSOR_NAME are the only non-key columns that may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"SENSOR_NAME\" TEXT," + // 3: sensorName
                "\"SENSOR_TYPE\" INTEGER NOT NULL ," + // 4: sensorType
                "\"CONNECT_STATUS\" INTEGER NOT NULL ," + // 5: connectStatus
                "\"WHEEL_VALUE\" INTEGER NOT NULL ," + // 6: wheelValue
                "\"IS_BIKE_TRAINER\" INTEGER NOT NULL );"); // 7: isBikeTrainer
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SensorEntity entity) {
        // Clearing first means the optional id, macAddress and sensorName, when skipped, are
        // stored as NULL rather than the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        // A null macAddress leaves index 3 unbound; the later fields still use their fixed
        // indexes, so nothing shifts.
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String sensorName = entity.getSensorName();
        if (sensorName != null) {
            stmt.bindString(4, sensorName);
        }
        stmt.bindLong(5, entity.getSensorType());
        stmt.bindLong(6, entity.getConnectStatus());
        stmt.bindLong(7, entity.getWheelValue());
        // The boolean is stored as 1L for true and 0L for false.
        stmt.bindLong(8, entity.getIsBikeTrainer() ? 1L : 0L);
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but through Android's
     * SQLiteStatement. Both must be kept identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SensorEntity entity) {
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
        stmt.bindLong(5, entity.getSensorType());
        stmt.bindLong(6, entity.getConnectStatus());
        stmt.bindLong(7, entity.getWheelValue());
        stmt.bindLong(8, entity.getIsBikeTrainer() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the primary key from the first column of this entity's block, or null when that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SensorEntity readEntity(Cursor cursor, int offset) {
        // The int columns are read without null checks because they are NOT NULL. The boolean is
        // rebuilt as getShort != 0, so a stored 1 becomes true, a stored 0 becomes false, and any
        // other nonzero value also reads as true.
        SensorEntity entity = new SensorEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6),
            cursor.getShort(offset + 7) != 0
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SensorEntity entity, int offset) {
        // Refills an existing instance with the same offsets and the same boolean conversion as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSensorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSensorType(cursor.getInt(offset + 4));
        entity.setConnectStatus(cursor.getInt(offset + 5));
        entity.setWheelValue(cursor.getInt(offset + 6));
        entity.setIsBikeTrainer(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SensorEntity entity, long rowId) {
        // Writes SQLite's rowid for the inserted row into the entity; with an INTEGER PRIMARY KEY
        // this equals _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SensorEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SensorEntity entity) {
        // Requires a non-null entity and returns false until an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
