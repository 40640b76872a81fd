/*
 * Maps LocalRecordSessionEntity objects to the LOCAL_RECORD_SESSION_ENTITY table for greenDAO's
 * AbstractDao, which calls these methods for its inserts, updates and queries. Column order in
 * createTable, the Properties ordinals, the bind indexes and the cursor offsets all follow one
 * six-column sequence, so a change to one must be mirrored in the rest. Only id and sessionData
 * may be NULL; the ids and recordCount are primitives that are bound and read with no null check.
 * After an insert, the new row id is written back into the entity, which hasKey then reports.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LocalRecordSessionEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalRecordSessionEntityDao extends AbstractDao<LocalRecordSessionEntity, Long> {

    public static final String TABLENAME = "LOCAL_RECORD_SESSION_ENTITY";

    /**
     * Properties of entity LocalRecordSessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MotionId = new Property(1, long.class, "motionId", false, "MOTION_ID");
        /**
         * Here USER_ID comes before SERVER_ID, the reverse of the record table's order. Positions
         * therefore cannot be copied from one DAO to the other.
         */
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property ServerId = new Property(3, long.class, "serverId", false, "SERVER_ID");
        public final static Property SessionData = new Property(4, String.class, "sessionData", false, "SESSION_DATA");
        /**
         * The int type makes recordCount non-nullable, matching its NOT NULL column, so every row
         * carries a count, possibly 0.
         */
        public final static Property RecordCount = new Property(5, int.class, "recordCount", false, "RECORD_COUNT");
    }


    public LocalRecordSessionEntityDao(DaoConfig config) {
        super(config);
    }
    
    public LocalRecordSessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SESSION_DATA is the only nullable column besides the key, whose AUTOINCREMENT keeps row
        // ids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_RECORD_SESSION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOTION_ID\" INTEGER NOT NULL ," + // 1: motionId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 3: serverId
                "\"SESSION_DATA\" TEXT," + // 4: sessionData
                "\"RECORD_COUNT\" INTEGER NOT NULL );"); // 5: recordCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_RECORD_SESSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalRecordSessionEntity entity) {
        // Statements are reused, so clearing first keeps a null sessionData or id from inheriting
        // the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getServerId());
 
        String sessionData = entity.getSessionData();
        // A null sessionData leaves slot 5 NULL, which reads back as null.
        if (sessionData != null) {
            stmt.bindString(5, sessionData);
        }
        stmt.bindLong(6, entity.getRecordCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalRecordSessionEntity entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement type, and must be
        // kept identical to it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getServerId());
 
        String sessionData = entity.getSessionData();
        if (sessionData != null) {
            stmt.bindString(5, sessionData);
        }
        stmt.bindLong(6, entity.getRecordCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this entity's columns start after column 0. A NULL
        // _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalRecordSessionEntity readEntity(Cursor cursor, int offset) {
        // The arguments follow the all-fields constructor's parameter order, which must stay
        // aligned with the column order.
        LocalRecordSessionEntity entity = new LocalRecordSessionEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // motionId
            cursor.getLong(offset + 2), // userId
            cursor.getLong(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sessionData
            cursor.getInt(offset + 5) // recordCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalRecordSessionEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, resetting sessionData to null
        // when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMotionId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setServerId(cursor.getLong(offset + 3));
        entity.setSessionData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordCount(cursor.getInt(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocalRecordSessionEntity entity, long rowId) {
        // Copies the insert's row id into the entity so that later updates and deletes find the
        // same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalRecordSessionEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalRecordSessionEntity entity) {
        // True once an id is present, either set by the caller or written by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
