/*
 * Maps MotionDetailEntity objects to rows of the MOTION_DETAIL_ENTITY SQLite table through
 * greenDAO's AbstractDao, which supplies the query and statement logic and calls back into the
 * hooks defined here. Four places must stay in step: the Properties ordinals, the column order in
 * createTable, the bind indices and the cursor offsets. Property ordinal n is bound at statement
 * parameter n+1 and read from cursor column offset+n. After an insert, the row id SQLite assigns
 * is copied back into motionId, so a null motionId marks an entity that has not been stored yet.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.MotionDetailEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOTION_DETAIL_ENTITY".
*/
public class MotionDetailEntityDao extends AbstractDao<MotionDetailEntity, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MOTION_DETAIL_ENTITY";

    /**
     * Properties of entity MotionDetailEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; it maps to "_id" and is a boxed Long so that
         * null can mean "no row yet", which hasKey and getKey rely on.
         */
        public final static Property MotionId = new Property(0, Long.class, "motionId", true, "_id");
        /**
         * Primitive-typed properties such as this one become NOT NULL columns and are always
         * bound, never skipped.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MotionType = new Property(2, int.class, "motionType", false, "MOTION_TYPE");
        public final static Property MotionName = new Property(3, String.class, "motionName", false, "MOTION_NAME");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        /**
         * Stored as TEXT, not as a 0/1 flag, so any string value is kept as it is.
         */
        public final static Property IsCompetition = new Property(5, String.class, "isCompetition", false, "IS_COMPETITION");
        public final static Property PrivacyState = new Property(6, int.class, "privacyState", false, "PRIVACY_STATE");
        public final static Property RouteImageUrl = new Property(7, String.class, "routeImageUrl", false, "ROUTE_IMAGE_URL");
        public final static Property FitUrl = new Property(8, String.class, "fitUrl", false, "FIT_URL");
        public final static Property FitPath = new Property(9, String.class, "fitPath", false, "FIT_PATH");
        /**
         * Kept in an INTEGER NOT NULL column: written as 1 or 0 and read back as getShort(...) !=
         * 0.
         */
        public final static Property HideEnable = new Property(10, boolean.class, "hideEnable", false, "HIDE_ENABLE");
        public final static Property HideDistance = new Property(11, int.class, "hideDistance", false, "HIDE_DISTANCE");
        public final static Property MergeData = new Property(12, String.class, "mergeData", false, "MERGE_DATA");
    }


    public MotionDetailEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only forward to AbstractDao; the DaoConfig holds the table and column
     * metadata the base class uses to build its statements.
     */
    public MotionDetailEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins "CREATE TABLE IF NOT EXISTS ", so calling this when
        // the table already exists does not raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY without NOT NULL, so SQLite treats it as the rowid and
        // assigns a value when motionId is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MOTION_DETAIL_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: motionId
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MOTION_TYPE\" INTEGER NOT NULL ," + // 2: motionType
                "\"MOTION_NAME\" TEXT," + // 3: motionName
                "\"FILE_PATH\" TEXT," + // 4: filePath
                "\"IS_COMPETITION\" TEXT," + // 5: isCompetition
                "\"PRIVACY_STATE\" INTEGER NOT NULL ," + // 6: privacyState
                "\"ROUTE_IMAGE_URL\" TEXT," + // 7: routeImageUrl
                "\"FIT_URL\" TEXT," + // 8: fitUrl
                "\"FIT_PATH\" TEXT," + // 9: fitPath
                "\"HIDE_ENABLE\" INTEGER NOT NULL ," + // 10: hideEnable
                "\"HIDE_DISTANCE\" INTEGER NOT NULL ," + // 11: hideDistance
                "\"MERGE_DATA\" TEXT);"); // 12: mergeData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOTION_DETAIL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MotionDetailEntity entity) {
        // The statement may be reused across entities, so clearing first ensures a field skipped
        // below as null is sent as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long motionId = entity.getMotionId();
        // A null motionId leaves parameter 1 unbound (NULL), so an insert gets a fresh rowid from
        // SQLite.
        if (motionId != null) {
            stmt.bindLong(1, motionId);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getMotionType());
 
        String motionName = entity.getMotionName();
        if (motionName != null) {
            stmt.bindString(4, motionName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
 
        String isCompetition = entity.getIsCompetition();
        if (isCompetition != null) {
            stmt.bindString(6, isCompetition);
        }
        stmt.bindLong(7, entity.getPrivacyState());
 
        String routeImageUrl = entity.getRouteImageUrl();
        if (routeImageUrl != null) {
            stmt.bindString(8, routeImageUrl);
        }
 
        String fitUrl = entity.getFitUrl();
        if (fitUrl != null) {
            stmt.bindString(9, fitUrl);
        }
 
        String fitPath = entity.getFitPath();
        if (fitPath != null) {
            stmt.bindString(10, fitPath);
        }
        // Boolean to integer: true binds 1L, false binds 0L.
        stmt.bindLong(11, entity.getHideEnable() ? 1L: 0L);
        stmt.bindLong(12, entity.getHideDistance());
 
        String mergeData = entity.getMergeData();
        if (mergeData != null) {
            stmt.bindString(13, mergeData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MotionDetailEntity entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // any column change must be made in both methods.
        stmt.clearBindings();
 
        Long motionId = entity.getMotionId();
        if (motionId != null) {
            stmt.bindLong(1, motionId);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getMotionType());
 
        String motionName = entity.getMotionName();
        if (motionName != null) {
            stmt.bindString(4, motionName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
 
        String isCompetition = entity.getIsCompetition();
        if (isCompetition != null) {
            stmt.bindString(6, isCompetition);
        }
        stmt.bindLong(7, entity.getPrivacyState());
 
        String routeImageUrl = entity.getRouteImageUrl();
        if (routeImageUrl != null) {
            stmt.bindString(8, routeImageUrl);
        }
 
        String fitUrl = entity.getFitUrl();
        if (fitUrl != null) {
            stmt.bindString(9, fitUrl);
        }
 
        String fitPath = entity.getFitPath();
        if (fitPath != null) {
            stmt.bindString(10, fitPath);
        }
        stmt.bindLong(11, entity.getHideEnable() ? 1L: 0L);
        stmt.bindLong(12, entity.getHideDistance());
 
        String mergeData = entity.getMergeData();
        if (mergeData != null) {
            stmt.bindString(13, mergeData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's fields start in the cursor; for example, with
        // offset 3 the key is read from column 3 and userId from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MotionDetailEntity readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading so that NULL becomes null; NOT
        // NULL columns are read directly into primitives.
        MotionDetailEntity entity = new MotionDetailEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // motionId
            cursor.getLong(offset + 1), // userId
            cursor.getInt(offset + 2), // motionType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // motionName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isCompetition
            cursor.getInt(offset + 6), // privacyState
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // routeImageUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fitUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fitPath
            cursor.getShort(offset + 10) != 0, // hideEnable
            cursor.getInt(offset + 11), // hideDistance
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // mergeData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MotionDetailEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same column order and null handling
        // as the constructor-based readEntity above.
        entity.setMotionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMotionType(cursor.getInt(offset + 2));
        entity.setMotionName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsCompetition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrivacyState(cursor.getInt(offset + 6));
        entity.setRouteImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFitUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFitPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHideEnable(cursor.getShort(offset + 10) != 0);
        entity.setHideDistance(cursor.getInt(offset + 11));
        entity.setMergeData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MotionDetailEntity entity, long rowId) {
        // Because "_id" aliases the rowid, the rowId from the insert is the new primary key; it is
        // stored on the entity and returned as its key.
        entity.setMotionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MotionDetailEntity entity) {
        // Returns null for a null entity as well as for an entity whose motionId is still unset.
        if(entity != null) {
            return entity.getMotionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MotionDetailEntity entity) {
        // Dereferences entity directly, so callers must pass a non-null entity; true only once
        // motionId has been set, for example by updateKeyAfterInsert.
        return entity.getMotionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that it may run update statements for this entity.
        return true;
    }
    
}
