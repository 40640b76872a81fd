/*
 * Maps RecordMergeEntity objects to rows of the RECORD_MERGE_ENTITY SQLite table through
 * greenDAO's AbstractDao. Properties gives each field a fixed ordinal and column name. createTable
 * builds the columns in that order, bindValues writes each field at bind index ordinal+1, and
 * readEntity reads each field back from cursor position offset+ordinal, so all four must change
 * together. The id is the key. When it is null, parameter 1 stays unbound and SQLite assigns the
 * row id, which updateKeyAfterInsert then copies back into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.RecordMergeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD_MERGE_ENTITY".
 */
public class RecordMergeEntityDao extends AbstractDao<RecordMergeEntity, Long> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable; renaming
     * one without the others points the SQL at a different table.
     */
    public static final String TABLENAME = "RECORD_MERGE_ENTITY";

    /**
     * Properties of entity RecordMergeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the fourth argument is true), stored in "_id"; it is bound
         * at index 1 and read from cursor offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MotionId, UserId and Index use primitive types, so their columns are NOT NULL;
         * bindValues binds them unconditionally and readEntity reads them without an isNull check.
         */
        public final static Property MotionId = new Property(1, long.class, "motionId", false, "MOTION_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        /**
         * INDEX is an SQL keyword, which works here only because createTable double-quotes every
         * column name.
         */
        public final static Property Index = new Property(3, int.class, "index", false, "INDEX");
        /**
         * From Speed onward every property uses a wrapper type; the columns are nullable and a
         * Java null round-trips as SQL NULL.
         */
        public final static Property Speed = new Property(4, Float.class, "speed", false, "SPEED");
        public final static Property Altitude = new Property(5, Float.class, "altitude", false, "ALTITUDE");
        public final static Property Lat = new Property(6, Integer.class, "lat", false, "LAT");
        public final static Property Lng = new Property(7, Integer.class, "lng", false, "LNG");
        public final static Property Cadence = new Property(8, Short.class, "cadence", false, "CADENCE");
        public final static Property HeartRate = new Property(9, Short.class, "heartRate", false, "HEART_RATE");
        public final static Property Power = new Property(10, Integer.class, "power", false, "POWER");
        /**
         * Temperature is a Byte held in an INTEGER column. readEntity reads it with getShort and
         * casts to byte, so a stored value outside -128..127 wraps; for example 200 reads back as
         * -56.
         */
        public final static Property Temperature = new Property(11, Byte.class, "temperature", false, "TEMPERATURE");
        public final static Property CoreTemperature = new Property(12, Float.class, "coreTemperature", false, "CORE_TEMPERATURE");
        public final static Property LeftRightBalance = new Property(13, Short.class, "leftRightBalance", false, "LEFT_RIGHT_BALANCE");
        public final static Property MotorPower = new Property(14, Integer.class, "motorPower", false, "MOTOR_POWER");
        public final static Property Distance = new Property(15, Float.class, "distance", false, "DISTANCE");
        public final static Property LatD = new Property(16, Double.class, "latD", false, "LAT_D");
        public final static Property LngD = new Property(17, Double.class, "lngD", false, "LNG_D");
        public final static Property Grade = new Property(18, Float.class, "grade", false, "GRADE");
        /**
         * TimeStamp is the last ordinal (19), so a row has 20 columns and statement bind indexes
         * run from 1 to 20.
         */
        public final static Property TimeStamp = new Property(19, Long.class, "timeStamp", false, "TIME_STAMP");
    }


    public RecordMergeEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao; the single-argument constructor above omits it.
     */
    public RecordMergeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creation is a no-op on an existing table; with false, execSQL
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become NOT NULL columns and wrapper fields nullable ones; Float and
        // Double map to REAL, Long, Integer, Short and Byte to INTEGER. AUTOINCREMENT keeps SQLite
        // from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_MERGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOTION_ID\" INTEGER NOT NULL ," + // 1: motionId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"INDEX\" INTEGER NOT NULL ," + // 3: index
                "\"SPEED\" REAL," + // 4: speed
                "\"ALTITUDE\" REAL," + // 5: altitude
                "\"LAT\" INTEGER," + // 6: lat
                "\"LNG\" INTEGER," + // 7: lng
                "\"CADENCE\" INTEGER," + // 8: cadence
                "\"HEART_RATE\" INTEGER," + // 9: heartRate
                "\"POWER\" INTEGER," + // 10: power
                "\"TEMPERATURE\" INTEGER," + // 11: temperature
                "\"CORE_TEMPERATURE\" REAL," + // 12: coreTemperature
                "\"LEFT_RIGHT_BALANCE\" INTEGER," + // 13: leftRightBalance
                "\"MOTOR_POWER\" INTEGER," + // 14: motorPower
                "\"DISTANCE\" REAL," + // 15: distance
                "\"LAT_D\" REAL," + // 16: latD
                "\"LNG_D\" REAL," + // 17: lngD
                "\"GRADE\" REAL," + // 18: grade
                "\"TIME_STAMP\" INTEGER);"); // 19: timeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_MERGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordMergeEntity entity) {
        // Clearing first resets every parameter to NULL. A reused statement would otherwise keep
        // the previous entity's value in any slot whose field is null here, because null fields
        // are skipped rather than bound.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which on insert lets SQLite choose the next row
        // id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal+1: motionId has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getIndex());
 
        Float speed = entity.getSpeed();
        if (speed != null) {
            // The Float is widened to double for binding, so 0.1f is stored as 0.10000000149011612
            // and reads back through getFloat as 0.1f.
            stmt.bindDouble(5, speed);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(6, altitude);
        }
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(7, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(8, lng);
        }
 
        Short cadence = entity.getCadence();
        if (cadence != null) {
            // Short and Byte values are bound as long with their sign kept; a cadence of -3 is
            // stored as -3.
            stmt.bindLong(9, cadence);
        }
 
        Short heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindLong(10, heartRate);
        }
 
        Integer power = entity.getPower();
        if (power != null) {
            stmt.bindLong(11, power);
        }
 
        Byte temperature = entity.getTemperature();
        if (temperature != null) {
            // Temperature binds at 12 (ordinal 11 + 1); a value such as -5 is stored as -5 and
            // survives the byte cast on read.
            stmt.bindLong(12, temperature);
        }
 
        Float coreTemperature = entity.getCoreTemperature();
        if (coreTemperature != null) {
            stmt.bindDouble(13, coreTemperature);
        }
 
        Short leftRightBalance = entity.getLeftRightBalance();
        if (leftRightBalance != null) {
            stmt.bindLong(14, leftRightBalance);
        }
 
        Integer motorPower = entity.getMotorPower();
        if (motorPower != null) {
            stmt.bindLong(15, motorPower);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(16, distance);
        }
 
        Double latD = entity.getLatD();
        if (latD != null) {
            stmt.bindDouble(17, latD);
        }
 
        Double lngD = entity.getLngD();
        if (lngD != null) {
            stmt.bindDouble(18, lngD);
        }
 
        Float grade = entity.getGrade();
        if (grade != null) {
            stmt.bindDouble(19, grade);
        }
 
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            // Last parameter, index 20, matching the twentieth column TIME_STAMP.
            stmt.bindLong(20, timeStamp);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. Both
     * must list the same fields at the same indexes or the two write paths store rows differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordMergeEntity entity) {
        // Cleared for the same reason as the other overload: skipped null fields must end up NULL,
        // not stale.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getIndex());
 
        Float speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(6, altitude);
        }
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(7, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(8, lng);
        }
 
        Short cadence = entity.getCadence();
        if (cadence != null) {
            stmt.bindLong(9, cadence);
        }
 
        Short heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindLong(10, heartRate);
        }
 
        Integer power = entity.getPower();
        if (power != null) {
            stmt.bindLong(11, power);
        }
 
        Byte temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindLong(12, temperature);
        }
 
        Float coreTemperature = entity.getCoreTemperature();
        if (coreTemperature != null) {
            stmt.bindDouble(13, coreTemperature);
        }
 
        Short leftRightBalance = entity.getLeftRightBalance();
        if (leftRightBalance != null) {
            stmt.bindLong(14, leftRightBalance);
        }
 
        Integer motorPower = entity.getMotorPower();
        if (motorPower != null) {
            stmt.bindLong(15, motorPower);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(16, distance);
        }
 
        Double latD = entity.getLatD();
        if (latD != null) {
            stmt.bindDouble(17, latD);
        }
 
        Double lngD = entity.getLngD();
        if (lngD != null) {
            stmt.bindDouble(18, lngD);
        }
 
        Float grade = entity.getGrade();
        if (grade != null) {
            stmt.bindDouble(19, grade);
        }
 
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(20, timeStamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0. A non-zero offset lets this entity be read from a cursor whose
        // columns for it do not start at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecordMergeEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties ordinals. Nullable columns are checked with isNull
        // before reading, because getFloat or getInt on a NULL would produce 0 rather than null.
        RecordMergeEntity entity = new RecordMergeEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // motionId
            cursor.getLong(offset + 2), // userId
            cursor.getInt(offset + 3), // index
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // speed
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // altitude
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // lat
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // lng
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8), // cadence
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // heartRate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // power
            cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11), // temperature
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // coreTemperature
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13), // leftRightBalance
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // motorPower
            cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15), // distance
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // latD
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // lngD
            cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18), // grade
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // timeStamp
        );
        // Returns a new instance on every call; the overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordMergeEntity entity, int offset) {
        // Overwrites every field of the given instance from the cursor, including setting fields
        // to null where the column is NULL, so no earlier value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMotionId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
        entity.setSpeed(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setAltitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setLat(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLng(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCadence(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8));
        entity.setHeartRate(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setPower(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // Same getShort-then-cast as readEntity, so out-of-range stored temperatures wrap the same
        // way on both read paths.
        entity.setTemperature(cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11));
        entity.setCoreTemperature(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setLeftRightBalance(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13));
        entity.setMotorPower(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setDistance(cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15));
        entity.setLatD(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setLngD(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setGrade(cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18));
        // TimeStamp is read as a Long, so its full 64-bit range is kept.
        entity.setTimeStamp(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RecordMergeEntity entity, long rowId) {
        // After an insert, the row id SQLite assigned becomes the entity's id, so later update or
        // delete calls on the same object address that row; the returned value is used as the
        // entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordMergeEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RecordMergeEntity entity) {
        // Unlike getKey, there is no null check here, so the caller must pass a non-null entity; a
        // false result means the entity has not been given an id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on this table's entities, matched
        // by the _id key.
        return true;
    }
    
}
