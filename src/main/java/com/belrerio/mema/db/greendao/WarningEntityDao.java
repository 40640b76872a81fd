/*
 * Saves and loads WarningEntity objects in the sixteen-column WARNING_ENTITY table through
 * greenDAO's AbstractDao. Apart from the autoincrement id, every column is INTEGER NOT NULL:
 * userId, brightScreen, one boolean night-mode flag, and six switch/value int pairs for time,
 * distance, speed, heart, cadence and power. bindValues writes fields into numbered parameters,
 * and readEntity reads them back by cursor offset. Because all of these are hand-counted
 * positions, inserting a field in the middle shifts every later index in Properties, createTable,
 * both bindValues overloads and both readEntity methods.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.WarningEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WarningEntityDao extends AbstractDao<WarningEntity, Long> {

    public static final String TABLENAME = "WARNING_ENTITY";

    /**
     * Ordinal equals column position: MaxPowerValue (15) is bound at parameter 16 and read from
     * offset + 15. The switch and value fields alternate, with each switch at an even ordinal and
     * its value at the next odd one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property BrightScreen = new Property(2, int.class, "brightScreen", false, "BRIGHT_SCREEN");
        public final static Property IsNightMode = new Property(3, boolean.class, "isNightMode", false, "IS_NIGHT_MODE");
        public final static Property TimeSwitch = new Property(4, int.class, "timeSwitch", false, "TIME_SWITCH");
        public final static Property TimeValue = new Property(5, int.class, "timeValue", false, "TIME_VALUE");
        public final static Property DistanceSwitch = new Property(6, int.class, "distanceSwitch", false, "DISTANCE_SWITCH");
        public final static Property DistanceValue = new Property(7, int.class, "distanceValue", false, "DISTANCE_VALUE");
        public final static Property MaxSpeedSwitch = new Property(8, int.class, "maxSpeedSwitch", false, "MAX_SPEED_SWITCH");
        public final static Property MaxSpeedValue = new Property(9, int.class, "maxSpeedValue", false, "MAX_SPEED_VALUE");
        public final static Property MaxHeartSwitch = new Property(10, int.class, "maxHeartSwitch", false, "MAX_HEART_SWITCH");
        public final static Property MaxHeartValue = new Property(11, int.class, "maxHeartValue", false, "MAX_HEART_VALUE");
        public final static Property MaxCadenceSwitch = new Property(12, int.class, "maxCadenceSwitch", false, "MAX_CADENCE_SWITCH");
        public final static Property MaxCadenceValue = new Property(13, int.class, "maxCadenceValue", false, "MAX_CADENCE_VALUE");
        public final static Property MaxPowerSwitch = new Property(14, int.class, "maxPowerSwitch", false, "MAX_POWER_SWITCH");
        public final static Property MaxPowerValue = new Property(15, int.class, "maxPowerValue", false, "MAX_POWER_VALUE");
    }

    public WarningEntityDao(DaoConfig config) {
        super(config);
    }

    public WarningEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * All fifteen data columns are NOT NULL, so every field must be bound on insert; the id is the
     * only column the DAO may leave NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WARNING_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"BRIGHT_SCREEN\" INTEGER NOT NULL ," + // 2: brightScreen
                "\"IS_NIGHT_MODE\" INTEGER NOT NULL ," + // 3: isNightMode
                "\"TIME_SWITCH\" INTEGER NOT NULL ," + // 4: timeSwitch
                "\"TIME_VALUE\" INTEGER NOT NULL ," + // 5: timeValue
                "\"DISTANCE_SWITCH\" INTEGER NOT NULL ," + // 6: distanceSwitch
                "\"DISTANCE_VALUE\" INTEGER NOT NULL ," + // 7: distanceValue
                "\"MAX_SPEED_SWITCH\" INTEGER NOT NULL ," + // 8: maxSpeedSwitch
                "\"MAX_SPEED_VALUE\" INTEGER NOT NULL ," + // 9: maxSpeedValue
                "\"MAX_HEART_SWITCH\" INTEGER NOT NULL ," + // 10: maxHeartSwitch
                "\"MAX_HEART_VALUE\" INTEGER NOT NULL ," + // 11: maxHeartValue
                "\"MAX_CADENCE_SWITCH\" INTEGER NOT NULL ," + // 12: maxCadenceSwitch
                "\"MAX_CADENCE_VALUE\" INTEGER NOT NULL ," + // 13: maxCadenceValue
                "\"MAX_POWER_SWITCH\" INTEGER NOT NULL ," + // 14: maxPowerSwitch
                "\"MAX_POWER_VALUE\" INTEGER NOT NULL );"); // 15: maxPowerValue
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WARNING_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WarningEntity entity) {
        // Clears any parameters left by a previous entity so that an unbound id turns into NULL.
        stmt.clearBindings();

        // A null id is not bound, so an insert receives an AUTOINCREMENT key from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getBrightScreen());
        // The night-mode boolean is stored as 1 or 0, since the column is INTEGER.
        stmt.bindLong(4, entity.getIsNightMode() ? 1L : 0L);
        // From here on, the parameters alternate switch then value for time, distance, speed,
        // heart, cadence and power, each bound at its ordinal plus one; for example,
        // maxHeartSwitch (10) goes to parameter 11.
        stmt.bindLong(5, entity.getTimeSwitch());
        stmt.bindLong(6, entity.getTimeValue());
        stmt.bindLong(7, entity.getDistanceSwitch());
        stmt.bindLong(8, entity.getDistanceValue());
        stmt.bindLong(9, entity.getMaxSpeedSwitch());
        stmt.bindLong(10, entity.getMaxSpeedValue());
        stmt.bindLong(11, entity.getMaxHeartSwitch());
        stmt.bindLong(12, entity.getMaxHeartValue());
        stmt.bindLong(13, entity.getMaxCadenceSwitch());
        stmt.bindLong(14, entity.getMaxCadenceValue());
        stmt.bindLong(15, entity.getMaxPowerSwitch());
        stmt.bindLong(16, entity.getMaxPowerValue());
    }

    /**
     * Same sixteen bindings for a raw SQLiteStatement; any index change must be copied here
     * exactly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WarningEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getBrightScreen());
        stmt.bindLong(4, entity.getIsNightMode() ? 1L : 0L);
        stmt.bindLong(5, entity.getTimeSwitch());
        stmt.bindLong(6, entity.getTimeValue());
        stmt.bindLong(7, entity.getDistanceSwitch());
        stmt.bindLong(8, entity.getDistanceValue());
        stmt.bindLong(9, entity.getMaxSpeedSwitch());
        stmt.bindLong(10, entity.getMaxSpeedValue());
        stmt.bindLong(11, entity.getMaxHeartSwitch());
        stmt.bindLong(12, entity.getMaxHeartValue());
        stmt.bindLong(13, entity.getMaxCadenceSwitch());
        stmt.bindLong(14, entity.getMaxCadenceValue());
        stmt.bindLong(15, entity.getMaxPowerSwitch());
        stmt.bindLong(16, entity.getMaxPowerValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, otherwise the long key at the start of this table's
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WarningEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 through offset + 15 in constructor argument order. Only the id
        // is null-checked; the rest rely on NOT NULL. Column 3 becomes true for any non-zero
        // value, so a stored 1 gives night mode on and 0 gives off.
        WarningEntity entity = new WarningEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getShort(offset + 3) != 0,
            cursor.getInt(offset + 4),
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
    public void readEntity(Cursor cursor, WarningEntity entity, int offset) {
        // Sets each field of an existing instance from the same sixteen positions; it must stay
        // aligned with the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setBrightScreen(cursor.getInt(offset + 2));
        // Like the constructor path, this treats any non-zero value as true.
        entity.setIsNightMode(cursor.getShort(offset + 3) != 0);
        entity.setTimeSwitch(cursor.getInt(offset + 4));
        entity.setTimeValue(cursor.getInt(offset + 5));
        entity.setDistanceSwitch(cursor.getInt(offset + 6));
        entity.setDistanceValue(cursor.getInt(offset + 7));
        entity.setMaxSpeedSwitch(cursor.getInt(offset + 8));
        entity.setMaxSpeedValue(cursor.getInt(offset + 9));
        entity.setMaxHeartSwitch(cursor.getInt(offset + 10));
        entity.setMaxHeartValue(cursor.getInt(offset + 11));
        entity.setMaxCadenceSwitch(cursor.getInt(offset + 12));
        entity.setMaxCadenceValue(cursor.getInt(offset + 13));
        entity.setMaxPowerSwitch(cursor.getInt(offset + 14));
        entity.setMaxPowerValue(cursor.getInt(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(WarningEntity entity, long rowId) {
        // Sets the rowid returned by SQLite as the id, so the object now refers to its stored row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WarningEntity entity) {
        if (entity != null) {
            // Gives null both for a null entity and for one that was never inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WarningEntity entity) {
        // Requires a non-null entity, because getId() is called without a check.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update loaded instances in place through the
        // setter-based readEntity.
        return true;
    }

}
