/*
 * Maps LocalRecordEntity objects to rows of the LOCAL_RECORD_ENTITY SQLite table for greenDAO's
 * AbstractDao, which calls these methods when it inserts, updates and queries. Four places list
 * the same 17 columns in one order: the Properties ordinals, the column order in createTable, the
 * 1-based bind indexes in both bindValues overloads, and the cursor offsets in both readEntity
 * methods. A column that is added or moved must change in all four. Nullable wrapper fields bind
 * nothing when null, so the column stays NULL, and they read back as null. The three primitive ids
 * are always bound and read directly, and the latLon list passes through one shared converter on
 * the way in and out.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LocalRecordEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalRecordEntityDao extends AbstractDao<LocalRecordEntity, Long> {

    public static final String TABLENAME = "LOCAL_RECORD_ENTITY";
    /**
     * One converter instance serves every bind and read in this DAO. It turns the List<String>
     * latLon into the single TEXT column value and back, and it is never called for a null list or
     * a NULL column.
     */
    private final com.belrerio.mema.db.LatLngStringConverter latLonConverter = new com.belrerio.mema.db.LatLngStringConverter();

    /**
     * Properties of entity LocalRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key. Each Property ordinal equals the offset the readEntity methods add
         * to the cursor position and is one less than the bind index. For example, LatLon is
         * ordinal 11, is read at offset + 11, and is bound at index 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The primitive long type means this property can never be null, which matches the NOT
         * NULL column; the same holds for ServerId and UserId.
         */
        public final static Property MotionId = new Property(1, long.class, "motionId", false, "MOTION_ID");
        public final static Property ServerId = new Property(2, long.class, "serverId", false, "SERVER_ID");
        public final static Property UserId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property LrBalance = new Property(5, Integer.class, "lrBalance", false, "LR_BALANCE");
        public final static Property Distance = new Property(6, Long.class, "distance", false, "DISTANCE");
        public final static Property Altitude = new Property(7, Double.class, "altitude", false, "ALTITUDE");
        public final static Property Cadence = new Property(8, Integer.class, "cadence", false, "CADENCE");
        public final static Property MotorPower = new Property(9, Integer.class, "motorPower", false, "MOTOR_POWER");
        public final static Property Hr = new Property(10, Integer.class, "hr", false, "HR");
        /**
         * Declared as String because the column holds the converted text, while the entity field
         * itself is a List<String>.
         */
        public final static Property LatLon = new Property(11, String.class, "latLon", false, "LAT_LON");
        public final static Property Power = new Property(12, Integer.class, "power", false, "POWER");
        public final static Property Speed = new Property(13, Integer.class, "speed", false, "SPEED");
        public final static Property Temperature = new Property(14, Integer.class, "temperature", false, "TEMPERATURE");
        public final static Property CoreTemp = new Property(15, Double.class, "coreTemp", false, "CORE_TEMP");
        public final static Property Rise = new Property(16, Long.class, "rise", false, "RISE");
    }


    public LocalRecordEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form hands the owning DaoSession to AbstractDao; the plain form above passes
     * only the configuration.
     */
    public LocalRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever-increasing _id values that are not reused after
        // deletes. Only the three id columns are NOT NULL, matching the entity's primitive long
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_RECORD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOTION_ID\" INTEGER NOT NULL ," + // 1: motionId
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 2: serverId
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"TIME\" INTEGER," + // 4: time
                "\"LR_BALANCE\" INTEGER," + // 5: lrBalance
                "\"DISTANCE\" INTEGER," + // 6: distance
                "\"ALTITUDE\" REAL," + // 7: altitude
                "\"CADENCE\" INTEGER," + // 8: cadence
                "\"MOTOR_POWER\" INTEGER," + // 9: motorPower
                "\"HR\" INTEGER," + // 10: hr
                "\"LAT_LON\" TEXT," + // 11: latLon
                "\"POWER\" INTEGER," + // 12: power
                "\"SPEED\" INTEGER," + // 13: speed
                "\"TEMPERATURE\" INTEGER," + // 14: temperature
                "\"CORE_TEMP\" REAL," + // 15: coreTemp
                "\"RISE\" INTEGER);"); // 16: rise
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalRecordEntity entity) {
        // Statements are reused, and a null field skips its bind. Without clearing first, a
        // skipped slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters are bound unconditionally because their columns reject NULL.
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getServerId());
        stmt.bindLong(4, entity.getUserId());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        Integer lrBalance = entity.getLrBalance();
        if (lrBalance != null) {
            // Integer values are widened to long by bindLong, since SQLite stores every INTEGER
            // column in the same storage class.
            stmt.bindLong(6, lrBalance);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(7, distance);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            // Altitude and coreTemp are the only values bound as doubles, matching their REAL
            // columns.
            stmt.bindDouble(8, altitude);
        }
 
        Integer cadence = entity.getCadence();
        if (cadence != null) {
            stmt.bindLong(9, cadence);
        }
 
        Integer motorPower = entity.getMotorPower();
        if (motorPower != null) {
            stmt.bindLong(10, motorPower);
        }
 
        Integer hr = entity.getHr();
        if (hr != null) {
            stmt.bindLong(11, hr);
        }
 
        List<String> latLon = entity.getLatLon();
        if (latLon != null) {
            // Any non-null list, empty included, is stored as the converter's text rather than as
            // NULL.
            stmt.bindString(12, latLonConverter.convertToDatabaseValue(latLon));
        }
 
        Integer power = entity.getPower();
        if (power != null) {
            stmt.bindLong(13, power);
        }
 
        Integer speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindLong(14, speed);
        }
 
        Integer temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindLong(15, temperature);
        }
 
        Double coreTemp = entity.getCoreTemp();
        if (coreTemp != null) {
            stmt.bindDouble(16, coreTemp);
        }
 
        Long rise = entity.getRise();
        if (rise != null) {
            stmt.bindLong(17, rise);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalRecordEntity entity) {
        // Performs the same bindings as the DatabaseStatement overload, but on the raw Android
        // statement type. The two must change together, or rows written through each path will
        // disagree.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getServerId());
        stmt.bindLong(4, entity.getUserId());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        Integer lrBalance = entity.getLrBalance();
        if (lrBalance != null) {
            stmt.bindLong(6, lrBalance);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(7, distance);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(8, altitude);
        }
 
        Integer cadence = entity.getCadence();
        if (cadence != null) {
            stmt.bindLong(9, cadence);
        }
 
        Integer motorPower = entity.getMotorPower();
        if (motorPower != null) {
            stmt.bindLong(10, motorPower);
        }
 
        Integer hr = entity.getHr();
        if (hr != null) {
            stmt.bindLong(11, hr);
        }
 
        List<String> latLon = entity.getLatLon();
        if (latLon != null) {
            stmt.bindString(12, latLonConverter.convertToDatabaseValue(latLon));
        }
 
        Integer power = entity.getPower();
        if (power != null) {
            stmt.bindLong(13, power);
        }
 
        Integer speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindLong(14, speed);
        }
 
        Integer temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindLong(15, temperature);
        }
 
        Double coreTemp = entity.getCoreTemp();
        if (coreTemp != null) {
            stmt.bindDouble(16, coreTemp);
        }
 
        Long rise = entity.getRise();
        if (rise != null) {
            stmt.bindLong(17, rise);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this entity's columns start after column 0 of the
        // cursor. A NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalRecordEntity readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-fields constructor, so the argument order must match
        // the constructor's parameter order as well as the column order.
        LocalRecordEntity entity = new LocalRecordEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // motionId
            cursor.getLong(offset + 2), // serverId
            cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lrBalance
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // altitude
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // cadence
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // motorPower
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // hr
            cursor.isNull(offset + 11) ? null : latLonConverter.convertToEntityProperty(cursor.getString(offset + 11)), // latLon
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // power
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // speed
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // temperature
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // coreTemp
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // rise
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalRecordEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting nullable
        // fields to null when their column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // These three ids are read with no null check because their columns are NOT NULL.
        entity.setMotionId(cursor.getLong(offset + 1));
        entity.setServerId(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLrBalance(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAltitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setCadence(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMotorPower(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setHr(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // A NULL column gives a null list without calling the converter.
        entity.setLatLon(cursor.isNull(offset + 11) ? null : latLonConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setPower(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSpeed(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTemperature(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCoreTemp(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setRise(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocalRecordEntity entity, long rowId) {
        // Stores the row id returned by the insert in the entity, so that hasKey becomes true and
        // later updates or deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalRecordEntity entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalRecordEntity entity) {
        // True once an id is present, whether the caller set it or updateKeyAfterInsert did.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations on this entity type.
        return true;
    }
    
}
