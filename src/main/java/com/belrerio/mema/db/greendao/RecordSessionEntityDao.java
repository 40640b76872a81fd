/*
 * Maps RecordSessionEntity objects to and from rows of the RECORD_SESSION_ENTITY SQLite table
 * through the hooks that greenDAO's AbstractDao calls on insert, update, load and delete.
 * Properties gives each field a column index and name, createTable declares the columns in that
 * same order, bindValues writes an entity into a prepared statement at 1-based parameter
 * positions, and readEntity reads a cursor row back at 0-based positions counted from an offset.
 * These four lists must keep one column order, because a field added or moved in only some of them
 * would bind or read the wrong column. The primary key is the auto-incremented _id, which is
 * copied back into the entity after an insert.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.RecordSessionEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD_SESSION_ENTITY".
*/
public class RecordSessionEntityDao extends AbstractDao<RecordSessionEntity, Long> {

    /**
     * Same table name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "RECORD_SESSION_ENTITY";

    /**
     * Properties of entity RecordSessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity adds to its offset and
         * bindValues turns into parameter ordinal + 1. The id uses boxed Long and the "_id" column
         * so that an entity not yet saved can hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive type here pairs with a NOT NULL column, so this field is bound and read
         * without a null check.
         */
        public final static Property MotionId = new Property(1, long.class, "motionId", false, "MOTION_ID");
        public final static Property TotalDistance = new Property(2, Float.class, "totalDistance", false, "TOTAL_DISTANCE");
        public final static Property TotalAscent = new Property(3, Integer.class, "totalAscent", false, "TOTAL_ASCENT");
        public final static Property TotalDescent = new Property(4, Integer.class, "totalDescent", false, "TOTAL_DESCENT");
        public final static Property TotalCalories = new Property(5, Integer.class, "totalCalories", false, "TOTAL_CALORIES");
        public final static Property TotalElapsedTime = new Property(6, Float.class, "totalElapsedTime", false, "TOTAL_ELAPSED_TIME");
        public final static Property TotalTimerTime = new Property(7, Float.class, "totalTimerTime", false, "TOTAL_TIMER_TIME");
        public final static Property FlatDistance = new Property(8, Float.class, "flatDistance", false, "FLAT_DISTANCE");
        public final static Property UphillDistance = new Property(9, Float.class, "uphillDistance", false, "UPHILL_DISTANCE");
        public final static Property DownhillDistance = new Property(10, Float.class, "downhillDistance", false, "DOWNHILL_DISTANCE");
        /**
         * Short fields are stored in INTEGER columns, bound with bindLong and read back with
         * getShort.
         */
        public final static Property AvgCadence = new Property(11, Short.class, "avgCadence", false, "AVG_CADENCE");
        public final static Property AvgHeartRate = new Property(12, Short.class, "avgHeartRate", false, "AVG_HEART_RATE");
        /**
         * userId and count are primitives, so their columns are NOT NULL and always bound.
         */
        public final static Property UserId = new Property(13, long.class, "userId", false, "USER_ID");
        public final static Property Count = new Property(14, int.class, "count", false, "COUNT");
        /**
         * The two zone fields are the only TEXT columns and are the last parameters, 16 and 17.
         */
        public final static Property PowerZone = new Property(15, String.class, "powerZone", false, "POWER_ZONE");
        public final static Property HrZone = new Property(16, String.class, "hrZone", false, "HR_ZONE");
    }


    /**
     * Builds the DAO without a session.
     */
    public RecordSessionEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO inside a DaoSession.
     */
    public RecordSessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins "CREATE TABLE IF NOT EXISTS ", so the call does
        // nothing if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite choose new ids when none is bound, and it never reuses
        // the ids of deleted rows. Columns for boxed fields allow NULL, and columns for primitive
        // fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_SESSION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOTION_ID\" INTEGER NOT NULL ," + // 1: motionId
                "\"TOTAL_DISTANCE\" REAL," + // 2: totalDistance
                "\"TOTAL_ASCENT\" INTEGER," + // 3: totalAscent
                "\"TOTAL_DESCENT\" INTEGER," + // 4: totalDescent
                "\"TOTAL_CALORIES\" INTEGER," + // 5: totalCalories
                "\"TOTAL_ELAPSED_TIME\" REAL," + // 6: totalElapsedTime
                "\"TOTAL_TIMER_TIME\" REAL," + // 7: totalTimerTime
                "\"FLAT_DISTANCE\" REAL," + // 8: flatDistance
                "\"UPHILL_DISTANCE\" REAL," + // 9: uphillDistance
                "\"DOWNHILL_DISTANCE\" REAL," + // 10: downhillDistance
                "\"AVG_CADENCE\" INTEGER," + // 11: avgCadence
                "\"AVG_HEART_RATE\" INTEGER," + // 12: avgHeartRate
                "\"USER_ID\" INTEGER NOT NULL ," + // 13: userId
                "\"COUNT\" INTEGER NOT NULL ," + // 14: count
                "\"POWER_ZONE\" TEXT," + // 15: powerZone
                "\"HR_ZONE\" TEXT);"); // 16: hrZone
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_SESSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordSessionEntity entity) {
        // The statement is reused for many entities, and null fields below are skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a skipped field stores NULL and
        // does not keep the previous entity's value.
        stmt.clearBindings();
 
        // Parameter index is the property ordinal plus one, so id goes to 1 and hrZone (ordinal
        // 16) to 17. A null id stays unbound, so on insert SQLite assigns a new _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
 
        // Float values are widened to double for the REAL column.
        Float totalDistance = entity.getTotalDistance();
        if (totalDistance != null) {
            stmt.bindDouble(3, totalDistance);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(4, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(5, totalDescent);
        }
 
        Integer totalCalories = entity.getTotalCalories();
        if (totalCalories != null) {
            stmt.bindLong(6, totalCalories);
        }
 
        Float totalElapsedTime = entity.getTotalElapsedTime();
        if (totalElapsedTime != null) {
            stmt.bindDouble(7, totalElapsedTime);
        }
 
        Float totalTimerTime = entity.getTotalTimerTime();
        if (totalTimerTime != null) {
            stmt.bindDouble(8, totalTimerTime);
        }
 
        Float flatDistance = entity.getFlatDistance();
        if (flatDistance != null) {
            stmt.bindDouble(9, flatDistance);
        }
 
        Float uphillDistance = entity.getUphillDistance();
        if (uphillDistance != null) {
            stmt.bindDouble(10, uphillDistance);
        }
 
        Float downhillDistance = entity.getDownhillDistance();
        if (downhillDistance != null) {
            stmt.bindDouble(11, downhillDistance);
        }
 
        Short avgCadence = entity.getAvgCadence();
        if (avgCadence != null) {
            stmt.bindLong(12, avgCadence);
        }
 
        Short avgHeartRate = entity.getAvgHeartRate();
        if (avgHeartRate != null) {
            stmt.bindLong(13, avgHeartRate);
        }
        // The primitive getters cannot return null, so these fields are always bound.
        stmt.bindLong(14, entity.getUserId());
        stmt.bindLong(15, entity.getCount());
 
        String powerZone = entity.getPowerZone();
        if (powerZone != null) {
            stmt.bindString(16, powerZone);
        }
 
        String hrZone = entity.getHrZone();
        if (hrZone != null) {
            stmt.bindString(17, hrZone);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordSessionEntity entity) {
        // This variant does the same work for a raw Android SQLiteStatement and must bind the same
        // indexes as the DatabaseStatement version above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
 
        Float totalDistance = entity.getTotalDistance();
        if (totalDistance != null) {
            stmt.bindDouble(3, totalDistance);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(4, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(5, totalDescent);
        }
 
        Integer totalCalories = entity.getTotalCalories();
        if (totalCalories != null) {
            stmt.bindLong(6, totalCalories);
        }
 
        Float totalElapsedTime = entity.getTotalElapsedTime();
        if (totalElapsedTime != null) {
            stmt.bindDouble(7, totalElapsedTime);
        }
 
        Float totalTimerTime = entity.getTotalTimerTime();
        if (totalTimerTime != null) {
            stmt.bindDouble(8, totalTimerTime);
        }
 
        Float flatDistance = entity.getFlatDistance();
        if (flatDistance != null) {
            stmt.bindDouble(9, flatDistance);
        }
 
        Float uphillDistance = entity.getUphillDistance();
        if (uphillDistance != null) {
            stmt.bindDouble(10, uphillDistance);
        }
 
        Float downhillDistance = entity.getDownhillDistance();
        if (downhillDistance != null) {
            stmt.bindDouble(11, downhillDistance);
        }
 
        Short avgCadence = entity.getAvgCadence();
        if (avgCadence != null) {
            stmt.bindLong(12, avgCadence);
        }
 
        Short avgHeartRate = entity.getAvgHeartRate();
        if (avgHeartRate != null) {
            stmt.bindLong(13, avgHeartRate);
        }
        stmt.bindLong(14, entity.getUserId());
        stmt.bindLong(15, entity.getCount());
 
        String powerZone = entity.getPowerZone();
        if (powerZone != null) {
            stmt.bindString(16, powerZone);
        }
 
        String hrZone = entity.getHrZone();
        if (hrZone != null) {
            stmt.bindString(17, hrZone);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset + 0 is read. It returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecordSessionEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, for example 0 for a plain
        // query, and each field is read at offset plus its ordinal. The constructor arguments must
        // follow the Properties order.
        RecordSessionEntity entity = new RecordSessionEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // motionId
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // totalDistance
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // totalAscent
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // totalDescent
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // totalCalories
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // totalElapsedTime
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // totalTimerTime
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // flatDistance
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // uphillDistance
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // downhillDistance
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11), // avgCadence
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12), // avgHeartRate
            cursor.getLong(offset + 13), // userId
            cursor.getInt(offset + 14), // count
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // powerZone
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // hrZone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordSessionEntity entity, int offset) {
        // Refills an existing instance in place, using the same column offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMotionId(cursor.getLong(offset + 1));
        entity.setTotalDistance(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setTotalAscent(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTotalDescent(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTotalCalories(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTotalElapsedTime(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setTotalTimerTime(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setFlatDistance(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setUphillDistance(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setDownhillDistance(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setAvgCadence(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11));
        entity.setAvgHeartRate(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12));
        entity.setUserId(cursor.getLong(offset + 13));
        entity.setCount(cursor.getInt(offset + 14));
        entity.setPowerZone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHrZone(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RecordSessionEntity entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row. Storing it makes hasKey true, and
        // later update and delete calls use it to find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordSessionEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RecordSessionEntity entity) {
        // True once the id has been set by the caller or by updateKeyAfterInsert. The entity is
        // dereferenced, so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations for this entity type.
        return true;
    }
    
}
